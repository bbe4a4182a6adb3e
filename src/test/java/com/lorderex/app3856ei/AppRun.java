/*
 * Robolectric base for the app tests. app returns the App the runner created from the manifest,
 * and launch resolves the launcher activity and drives it through setup. The helpers find the web
 * view and end its loads through its own WebViewClient. The main looper only moves when a test
 * calls idleFor, so every delayed UI step runs exactly at the milliseconds a test advances. Glide
 * is torn down after each test.
 */
package com.lorderex.app3856ei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.lorderex.app3856ei.common.web.LordeRexWebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * Runs the app as Android would: App from the manifest, then the manifest's launcher screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {

    protected App app() {
        return (App) RuntimeEnvironment.getApplication();
    }

    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        try {
            // The class comes from the launch intent's component; an unknown class name fails the
            // test as an AssertionError.
            Class<T> launcher = (Class<T>) Class.forName(intent.getComponent().getClassName());
            // setup runs create, start, post-create, resume and visible in order, so the screen is
            // fully on screen when this returns.
            return Robolectric.buildActivity(launcher, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected LordeRexWebView webView(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.web_view_container);
        // Expects the web view as the container's first child; the cast fails if anything else
        // sits there.
        return (LordeRexWebView) container.getChildAt(0);
    }

    /**
     * Ends the current load as a device's WebView would, through the web view's own client.
     */
    protected void finishLoad(WebView webView, String url, boolean failed) {
        // Records the URL in the shadow's history first, so the back-navigation checks see one
        // more entry per finished load.
        shadowOf(webView).pushEntryToHistory(url);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
        if (failed) {
            // The error call sits between start and finish, the order in which the client clears,
            // sets and then reports the error code.
            shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "host lookup", url);
        }
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
    }

    protected void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the main-looper tasks already due, so the click's effects are visible to the next
        // assertion.
        idleFor(0);
    }

    protected void idleFor(long millis) {
        // Moves the main looper's clock forward and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @After
    public void resetGlide() {
        // Releases Glide's process-wide instance so the next test starts with a fresh one.
        Glide.tearDown();
    }
}
