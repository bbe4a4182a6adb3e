/*
 * Runs the Play in-app immediate update flow, one attempt at a time, with attempts spaced by a
 * timestamp kept in the key-value store. A check fetches update info asynchronously. If an update
 * is available and immediate updates are allowed, it opens the update screen with request code 3,
 * and the outcome arrives only if the hosting activity forwards its onActivityResult here. The
 * isCheckingForUpdate flag is cleared through finishCheck when the info is rejected, the query
 * fails, the launch throws, or a handled result arrives. Only an accepted update records the time.
 */
package com.lorderex.app3856ei.common;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.ActivityResult;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.lorderex.app3856ei.BuildConfig;
import com.lorderex.app3856ei.cache.KeyValueStorage;

import java.util.concurrent.TimeUnit;

public class AppUpgradeManager {

    private static final String TAG = "AppUpgradeManager";
    /**
     * This is the request code given to startUpdateFlowForResult, and onActivityResult ignores
     * results carrying any other code.
     */
    private static final int RC_VIA_GOOGLE_SERVICES = 3;

    private static final String KEY_LAST_UPDATE_CHECK_TIME_STAMP = "last-update-check-time";

    /**
     * The interval is 5 minutes, or 300000 ms, counted from the last accepted update rather than
     * from the last attempt.
     */
    private static final long VIA_GOOGLE_SERVICES_INTERVAL = TimeUnit.MINUTES.toMillis(5);

    /**
     * The flag is held in memory only, so each new process starts with it false. It stays true
     * while the update screen is open, until its result is passed back.
     */
    private boolean isCheckingForUpdate = false;

    private final AppUpdateManager appUpdateManager;
    private final KeyValueStorage keyValueStorage;

    public AppUpgradeManager(Context context, KeyValueStorage keyValueStorage) {
        this.keyValueStorage = keyValueStorage;
        appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    public void checkForUpdates(Activity activity) {
        checkForUpdatesViaGoogleServices(activity);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode) {

        if (activity == null) {
            return;
        }

        if (activity.isFinishing()) {
            return;
        }

        switch (requestCode) {
            case RC_VIA_GOOGLE_SERVICES: {

                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Logger.d(TAG, "onActivityResult: RESULT_OK. App updated to VERSION_CODE: " + BuildConfig.VERSION_CODE + " VERSION_NAME: " + BuildConfig.VERSION_NAME);
                        // Saving the time here starts the 5-minute gap, so a checkForUpdates call
                        // inside that window returns without querying.
                        finishCheck(true);
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        Logger.d(TAG, "onActivityResult: RESULT_CANCELED");
                        // The flag must be cleared before re-checking, or the re-check would stop
                        // at the already-checking guard. No time is saved here, so the interval
                        // guard lets the re-check through unless an update was accepted within the
                        // last 5 minutes.
                        finishCheck(false);

                        // Ask again until the user accepts the update
                        checkForUpdatesViaGoogleServices(activity);

                        break;
                    }
                    case ActivityResult.RESULT_IN_APP_UPDATE_FAILED: {
                        Logger.d(TAG, "onActivityResult: RESULT_IN_APP_UPDATE_FAILED");
                        finishCheck(false);

                        // Retry the update check after a failed update
                        checkForUpdatesViaGoogleServices(activity);

                        break;
                    }
                }

                break;
            }
        }
    }

    private void checkForUpdatesViaGoogleServices(Activity activity) {
        Logger.d(TAG, "checkForUpdatesViaGoogleServices");

        if (activity == null) {
            Logger.d(TAG, "checkForUpdatesViaGoogleServices: null activity");
            return;
        }

        // The interval guard runs before the busy guard, and both return without changing the
        // flag.
        if (!canCheckForUpdate()) {
            Logger.d(TAG, "checkForUpdatesViaGoogleServices: unable to check. Interval too short");
            return;
        }

        if (isCheckingForUpdate) {
            Logger.d(TAG, "checkForUpdatesViaGoogleServices: already checking");
            return;
        }

        // The flag is set before the asynchronous query, so a second call made before the
        // listeners run is turned away.
        isCheckingForUpdate = true;

        // Returns a task that resolves to the current update info.
        final Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateInfoTask.addOnSuccessListener(activity, info -> {

            Logger.d(TAG, "checkForUpdatesViaGoogleServices: got success update info");

            // This applies an immediate update. To apply a flexible update
            // instead, pass in AppUpdateType.FLEXIBLE
            Logger.d(TAG, "checkForUpdatesViaGoogleServices: updateAvailability: " + info.updateAvailability() + " IMMEDIATE allowed? " + info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE));
            // Both conditions must hold. If no update exists, or an update exists but the
            // immediate type is not allowed, the check ends without saving a time.
            if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {

                // The listener runs after the query completes, so the activity may have begun
                // finishing since the check started, and the flow is then not launched for it.
                if (activity.isFinishing()) {
                    Logger.d(TAG, "checkForUpdatesViaGoogleServices: activity is finishing");
                    finishCheck(false);
                    return;
                }

                // The flag stays true from here until onActivityResult gets a result for request
                // code 3 or the launch throws.
                startUpdateFlow(info, activity);
            } else {
                finishCheck(false);
            }

        });

        // Resets the checking flag so that a later check can run.
        appUpdateInfoTask.addOnFailureListener(activity, e -> {
            Logger.d(TAG, "checkFroUpdatesViaGoogleServices", e);
            finishCheck(false);
        });

    }

    // notify user for update
    private void startUpdateFlow(AppUpdateInfo info, Activity activity) {
        // Request the update.
        try {
            appUpdateManager.startUpdateFlowForResult(
                    // The info returned by 'getAppUpdateInfo()'.
                    info,
                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                    AppUpdateType.IMMEDIATE,
                    // The current activity making the update request.
                    activity,
                    // Include a request code to later monitor this update request.
                    RC_VIA_GOOGLE_SERVICES);
        } catch (Exception e) {
            // A failure to launch the flow clears the flag, so a later check can try again.
            Logger.d(TAG, "startUpdateFlow", e);
            finishCheck(false);
        }
    }

    /**
     * saveValue is true only on RESULT_OK, and every other caller passes false, so a declined or
     * failed flow does not start the interval.
     */
    private void finishCheck(boolean saveValue) {
        if (saveValue) {
            setLastUpdateCheckedTimeStamp(System.currentTimeMillis());
        }
        isCheckingForUpdate = false;
    }

    private void setLastUpdateCheckedTimeStamp(long timeStamp) {
        keyValueStorage.putLong(KEY_LAST_UPDATE_CHECK_TIME_STAMP, timeStamp);
    }

    private boolean canCheckForUpdate() {
        long lastCheckTime = keyValueStorage.getLong(KEY_LAST_UPDATE_CHECK_TIME_STAMP);

        // A stored 0 counts as never checked, which lets the first check run at once.
        if (lastCheckTime == 0) {
            return true;
        }

        Logger.d(TAG, "canCheckForUpdate: las checked " + TimeUnit.MILLISECONDS.toMinutes(System.currentTimeMillis() - lastCheckTime) + " min ago");

        // For example, a last value 3 minutes old gives 180000 ms, which is below 300000, so the
        // result is false. At 6 minutes the gap is 360000 ms and the check passes. A clock set
        // back before the stored time gives a negative gap and returns false.
        return System.currentTimeMillis() - lastCheckTime >= VIA_GOOGLE_SERVICES_INTERVAL;

    }

}
