/*
 * Checks when the review flow and the update check run, by reading the debug log lines tagged
 * AppReviewManager and AppUpgradeManager. After the splash ends, both run one second later, with
 * the review first. Later resumes run the update check again, and a recent review stamp skips only
 * the review. Results for request code 3 either store a check time that holds off the next check,
 * or start a new check at once. The first test expects the real review request to fail under
 * Robolectric, and one test swaps in Play's FakeAppUpdateManager.
 */
package com.lorderex.app3856ei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager;
import com.google.android.play.core.install.model.ActivityResult;
import com.lorderex.app3856ei.AppRun;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AppReviewAndUpdateTest extends AppRun {

    private static final String CHECK = "AppUpgradeManager: checkForUpdatesViaGoogleServices";
    private static final String TOO_SHORT = CHECK + ": unable to check. Interval too short";

    /**
     * The review and update log lines so far, each as "tag: message".
     */
    private List<String> log() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Keeping only these two tags means log lines from other classes never shift the
            // indices the tests read.
            if (item.tag.equals("AppReviewManager") || item.tag.equals("AppUpgradeManager")) {
                lines.add(item.tag + ": " + item.msg);
            }
        }
        return lines;
    }

    private ActivityController<WebViewActivity> launchPastTheSplash() {
        ActivityController<WebViewActivity> controller = launch();
        // Ends the first load successfully and waits the 500 ms after which the splash goes away.
        finishLoad(webView(controller.get()), "https://start.example/index.html", false);
        idleFor(500);
        return controller;
    }

    @Test
    public void reviewThenUpdateCheckRunASecondAfterTheSplashAndOnEachLaterResume() {
        ActivityController<WebViewActivity> controller = launchPastTheSplash();
        // At 999 ms nothing has run yet; both checks are due exactly 1000 ms after the splash
        // ends.
        idleFor(999);
        assertTrue(log().isEmpty());
        idleFor(1);
        List<String> log = log();
        // The review is logged first; its request fails here, so the update check follows straight
        // after.
        assertTrue(log.get(0).startsWith("AppReviewManager: checkCanShowAppReviewDialog: request failed"));
        assertEquals(CHECK, log.get(1));
        // The failure listener of the update check ran and cleared the checking flag.
        assertTrue(log.contains("AppUpgradeManager: checkFroUpdatesViaGoogleServices"));

        // Two quick pause and resume cycles inside the same second are expected to add only one
        // more check, for two in total.
        controller.pause().resume();
        controller.pause().resume();
        idleFor(1000);
        assertEquals(2, log().stream().filter(CHECK::equals).count());
    }

    /**
     * Play's own test manager, which answers that no update is available.
     */
    @Implements(AppUpdateManagerFactory.class)
    public static class NoUpdateFactory {
        @Implementation
        public static AppUpdateManager create(Context context) {
            return new FakeAppUpdateManager(context);
        }
    }

    @Test
    @Config(shadows = NoUpdateFactory.class, instrumentedPackages = "com.google.android.play.core.appupdate")
    public void aCheckThatFindsNoUpdateLetsTheNextResumeCheckAgain() {
        ActivityController<WebViewActivity> controller = launchPastTheSplash();
        idleFor(1000);
        controller.pause().resume();
        idleFor(1000);
        assertEquals(2, log().stream().filter(CHECK::equals).count());
        // The no-update answer has to end the check, or the second resume would log "already
        // checking".
        assertFalse(log().contains(CHECK + ": already checking"));
    }

    @Test
    public void aRecentReviewIsNotAskedAgainButTheUpdateCheckStillRuns() {
        // A stamp of now lies inside the review interval, so the review is skipped, but the update
        // check is not.
        app().getKeyValueStorage().putLong("last-review-time", System.currentTimeMillis());
        launchPastTheSplash();
        idleFor(1000);
        assertEquals("AppReviewManager: checkCanShowAppReviewDialog: interval too short", log().get(0));
        assertEquals(CHECK, log().get(1));
    }

    @Test
    public void anAcceptedUpdateHoldsTheNextCheckForFiveMinutes() {
        WebViewActivity activity = this.<WebViewActivity>launch().get();
        // RESULT_OK for request code 3 stores the update-check time, which is then nonzero.
        activity.onActivityResult(3, Activity.RESULT_OK, null);
        assertNotEquals(0, app().getKeyValueStorage().getLong("last-update-check-time"));

        // A cancel right after asks for a new check, which the fresh stamp turns away as too
        // short.
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        assertTrue(log().contains(TOO_SHORT));
    }

    @Test
    public void aCancelledOrFailedUpdateChecksAgainAndOtherRequestsAreIgnored() {
        WebViewActivity activity = this.<WebViewActivity>launch().get();
        // A cancelled result and a failed result each start a check, while a result for another
        // request code starts none; none of the three writes a stamp.
        activity.onActivityResult(3, Activity.RESULT_CANCELED, null);
        idleFor(0);
        activity.onActivityResult(3, ActivityResult.RESULT_IN_APP_UPDATE_FAILED, null);
        idleFor(0);
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        assertEquals(2, log().stream().filter(CHECK::equals).count());
        assertEquals(0, app().getKeyValueStorage().getLong("last-update-check-time"));
    }
}
