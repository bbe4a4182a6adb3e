/*
 * Covers the main screen's web view lifecycle. The splash image stays over an invisible web view
 * until the first load ends, then 500 ms more. A successful load's URL becomes the next start
 * page, while a failed one is not saved. Recreating restores the page without a splash, back walks
 * the web history, and the notification permission is asked for either directly or after an
 * explanation dialog. Loads end through AppRun.finishLoad and time moves only through idleFor, so
 * each delay is checked to the millisecond.
 */
package com.lorderex.app3856ei.ui;

import static android.Manifest.permission.POST_NOTIFICATIONS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lorderex.app3856ei.AppRun;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.web.LordeRexWebView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class WebViewActivityTest extends AppRun {

    private static final String START_PAGE = "https://start.example/index.html";

    @Test
    public void splashStaysUntilTheFirstLoadEndsThenTheStartPageShows() throws InterruptedException {
        WebViewActivity activity = this.<WebViewActivity>launch().get();
        LordeRexWebView webView = webView(activity);
        ImageView splash = activity.findViewById(R.id.gif_img_view);
        // With no saved URL, the first load is the start page.
        assertEquals(START_PAGE, shadowOf(webView).getLastLoadedUrl());
        // Glide decodes the splash image on its own threads.
        for (int i = 0; i < 100 && splash.getDrawable() == null; i++) {
            Thread.sleep(50);
            idleFor(0);
        }
        assertNotNull(splash.getDrawable());

        // Two seconds without a finished load leave the splash in place, so the splash waits on
        // the load and not on a timer.
        idleFor(2000);
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        finishLoad(webView, START_PAGE, false);
        // 499 ms after the load the splash is still up, and the next millisecond removes it.
        idleFor(499);
        assertEquals(View.VISIBLE, splash.getVisibility());
        idleFor(1);
        assertEquals(View.GONE, splash.getVisibility());
        assertEquals(View.VISIBLE, webView.getVisibility());
        ColorDrawable background = (ColorDrawable) activity.findViewById(R.id.ll_background).getBackground();
        // Once the splash is gone, the background turns transparent.
        assertEquals(Color.TRANSPARENT, background.getColor());
    }

    @Test
    public void aLoadedPageOpensOnTheNextStartAndAFailedOneIsNotSaved() {
        WebViewActivity first = this.<WebViewActivity>launch().get();
        // The first load succeeds and is saved; the second fails and leaves the saved URL
        // unchanged.
        finishLoad(webView(first), "https://start.example/markets.html", false);
        finishLoad(webView(first), "https://start.example/offline.html", true);
        // A failed load still ends the splash.
        idleFor(500);
        assertEquals(View.VISIBLE, webView(first).getVisibility());

        WebViewActivity next = this.<WebViewActivity>launch().get();
        assertEquals("https://start.example/markets.html", shadowOf(webView(next)).getLastLoadedUrl());
    }

    @Test
    public void recreatingRestoresTheWebViewWithoutASplash() {
        ActivityController<WebViewActivity> controller = launch();
        finishLoad(webView(controller.get()), START_PAGE, false);
        // recreate passes saved instance state, from which the web view is restored instead of
        // reloading behind a splash.
        controller.recreate();
        WebViewActivity activity = controller.get();
        assertEquals(View.GONE, activity.findViewById(R.id.gif_img_view).getVisibility());
        assertEquals(View.VISIBLE, webView(activity).getVisibility());
        assertEquals(START_PAGE, webView(activity).getUrl());
    }

    @Test
    public void backGoesBackInTheWebHistoryElseClosesTheScreen() {
        WebViewActivity activity = this.<WebViewActivity>launch().get();
        finishLoad(webView(activity), START_PAGE, false);
        finishLoad(webView(activity), "https://start.example/news.html", false);
        // With two pages in history, the first press goes back inside the web view and keeps the
        // screen open.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView(activity)).getGoBackInvocations());
        assertFalse(activity.isFinishing());

        // The second press finds no earlier page and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void notificationPermissionIsRequestedOnlyWhenNotGranted() {
        WebViewActivity activity = this.<WebViewActivity>launch().get();
        // With no rationale needed, the request goes out directly and no dialog is shown.
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(app()).grantPermissions(POST_NOTIFICATIONS);
        // Once the permission is granted, a new launch requests nothing.
        assertNull(shadowOf(this.<WebViewActivity>launch().get()).getLastRequestedPermission());
    }

    @Test
    public void afterADenialTheExplanationComesBeforeThePermissionRequest() {
        // A true rationale flag is how the platform marks an earlier denial.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        WebViewActivity activity = this.<WebViewActivity>launch().get();
        // At launch only the explanation dialog appears; the request waits for its positive
        // button.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.notification_permission_title), shadowOf(dialog).getTitle().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }
}
