/*
 * Rate-limits the Play in-app review flow with a time stamp kept in KeyValueStorage.
 * checkCanShowAppReviewDialog compares the stored time with now. Within a week it goes straight to
 * onDone. Otherwise it asks ReviewManager for review info and, on success, stores the current time
 * and launches the flow. The stamp is written before the launch, so the week counts from the
 * attempt whether or not a dialog actually appears.
 */
package com.lorderex.app3856ei.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.lorderex.app3856ei.cache.KeyValueStorage;

import java.util.concurrent.TimeUnit;

/**
 * Runs the Play in-app review flow. A stored time stamp keeps flows at least a week apart.
 */
public class AppReviewManager {

    private static final String TAG = "AppReviewManager";

    private static final String KEY_LAST_REVIEW_TIME_STAMP = "last-review-time";

    /**
     * Minimum gap after the last review flow before the next one.
     */
    private static final long REVIEW_INTERVAL = TimeUnit.DAYS.toMillis(7);

    private final ReviewManager reviewManager;
    private final KeyValueStorage keyValueStorage;

    public AppReviewManager(Context context, KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        reviewManager = ReviewManagerFactory.create(context);
    }

    /**
     * Starts a review flow when the interval allows it. onDone runs when none is started, and when
     * the review step completes or fails.
     */
    public void checkCanShowAppReviewDialog(Activity activity, Runnable onDone) {
        long lastReviewTime = keyValueStorage.getLong(KEY_LAST_REVIEW_TIME_STAMP);
        // A stored 0 means no flow was ever started. Example: a stamp from three days ago gives
        // about 259,200,000 ms, which is below 604,800,000, so no request is made.
        if (lastReviewTime != 0 && System.currentTimeMillis() - lastReviewTime < REVIEW_INTERVAL) {
            Logger.d(TAG, "checkCanShowAppReviewDialog: interval too short");
            onDone.run();
            return;
        }
        reviewManager.requestReviewFlow().addOnCompleteListener(request -> {
            // A failed request writes no stamp, so the next call tries again.
            if (!request.isSuccessful()) {
                Logger.d(TAG, "checkCanShowAppReviewDialog: request failed", request.getException());
                onDone.run();
                return;
            }
            keyValueStorage.putLong(KEY_LAST_REVIEW_TIME_STAMP, System.currentTimeMillis());
            // onDone runs on any outcome of the flow; the listener never looks at the task's
            // result.
            reviewManager.launchReviewFlow(activity, request.getResult())
                    .addOnCompleteListener(flow -> onDone.run());
        });
    }
}
