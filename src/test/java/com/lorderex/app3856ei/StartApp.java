/*
 * A single test that prints the state after a normal start instead of asserting it. It shows the
 * URL the web view loaded, whether the splash image and the web view are visible, the latest
 * dialog if one is showing, and the stored last URL. Three seconds of looper time pass after the
 * first load ends, enough for the splash delay and the delayed review and update checks.
 */
package com.lorderex.app3856ei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app, ends the first page load as a device's WebView would, lets the splash and the
 * review/update delay pass, and prints what the screen shows. Run by the README's start command.
 */
public class StartApp extends AppRun {

    @Test
    public void start() {
        Activity activity = launch().get();
        String url = shadowOf(webView(activity)).getLastLoadedUrl();
        // Ends the load that was actually requested, as a successful load.
        finishLoad(webView(activity), url, false);
        idleFor(3000);
        System.out.println("Loaded URL: " + url);
        System.out.println("Splash image visible: " + isShown(activity.findViewById(R.id.gif_img_view)));
        System.out.println("Web view visible: " + isShown(webView(activity)));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // getLatestAlertDialog returns null when no dialog was ever shown.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " - " + shadowOf(dialog).getMessage());
        }
        System.out.println("Saved last URL: " + app().getLastUrlRepository().getLastUrl());
    }

    private static boolean isShown(View view) {
        // A null view or any state other than VISIBLE counts as not shown.
        return view != null && view.getVisibility() == View.VISIBLE;
    }
}
