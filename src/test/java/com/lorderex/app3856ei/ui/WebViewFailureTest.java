/*
 * Makes every WebView construction throw, through a shadow whose constructor raises a chosen
 * exception, and checks how the main screen reacts. The first failure sends the user to the
 * WebView store listing and closes the screen. Later failures show a retry-or-store dialog when
 * the message reports a missing WebView provider, and a fatal dialog carrying the message
 * otherwise. The last test reads back the FirebaseCrashlytics-tagged log lines to see that the
 * remote log line and the exception were recorded.
 */
package com.lorderex.app3856ei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.lorderex.app3856ei.AppRun;
import com.lorderex.app3856ei.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = WebViewFailureTest.FailingWebView.class)
public class WebViewFailureTest extends AppRun {

    private static final String MARKET_WEB_VIEW = "market://details?id=com.google.android.webview";

    /**
     * A WebView that can't be created, as on a device whose WebView is missing or broken.
     */
    @Implements(WebView.class)
    public static class FailingWebView extends ShadowWebView {
        /**
         * Set by failWith before each launch; every WebView built afterwards in the test throws
         * this same exception.
         */
        static RuntimeException failure;

        @Implementation
        protected void __constructor__(Context context) {
            throw failure;
        }
    }

    private ActivityController<WebViewActivity> failWith(String message) {
        FailingWebView.failure = new IllegalStateException(message);
        return launch();
    }

    private AlertDialog dialog(int titleRes) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(titleRes), shadowOf(dialog).getTitle().toString());
        return dialog;
    }

    @Test
    public void firstFailureAsksToUpdateWebViewThenClosesTheScreen() {
        WebViewActivity activity = failWith("Failed to load WebView provider: No WebView installed").get();
        // The positive button opens the store listing and then finishes the screen.
        click(dialog(R.string.update_webview_title), DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(MARKET_WEB_VIEW, store.getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void laterMissingWebViewOffersRetryOrTheStore() {
        // The first launch uses up the first-failure path, so the second launch shows the
        // later-failure dialogs.
        failWith("first");
        ActivityController<WebViewActivity> controller = failWith("Failed to load WebView provider: No WebView installed");
        WebViewActivity first = controller.get();
        click(dialog(R.string.web_view_missing_title), DialogInterface.BUTTON_POSITIVE);
        // Retry recreates the activity, so the controller now holds a new instance, which fails
        // again and shows the same dialog.
        assertNotSame(first, controller.get());

        click(dialog(R.string.web_view_missing_title), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(controller.get().isFinishing());
        assertEquals(MARKET_WEB_VIEW, shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterOtherErrorShowsTheFatalDialogWithItsMessage() {
        failWith("first");
        WebViewActivity activity = failWith("renderer crashed").get();
        AlertDialog dialog = dialog(R.string.fatal_error_title);
        assertEquals(app().getString(R.string.fatal_error_message, "renderer crashed"),
                shadowOf(dialog).getMessage().toString());
        // The fatal dialog has only a positive button; the negative one exists but stays hidden.
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logLinesAndTheFailureReachTheRemoteLogger() {
        failWith("renderer crashed");
        boolean logged = false;
        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseCrashlytics")) {
            // remoteLog's class-name prefix shows that this line came from WebViewActivity's
            // setupView.
            logged |= item.msg.equals("WebViewActivity: setupView: start");
            // The failure is recorded as an ERROR entry that carries the thrown exception.
            recorded |= item.type == Log.ERROR && "renderer crashed".equals(item.throwable.getMessage());
        }
        assertTrue(logged);
        assertTrue(recorded);
    }
}
