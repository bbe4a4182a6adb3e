/*
 * Drives the settings screen the way a user reaches it: a tap on the main screen's settings button
 * records an intent, and the test builds SettingsActivity from that intent. It checks that the
 * token field fills, that a tap copies the field's text to the clipboard, and that the toolbar's
 * back arrow finishes the screen. A second test checks the notification channel that exists after
 * app start.
 */
package com.lorderex.app3856ei.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toolbar;

import com.lorderex.app3856ei.AppRun;
import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.fcm.NotificationsController;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsActivityTest extends AppRun {

    @Test
    public void settingsShowTheTokenCopyItAndCloseWithTheBackArrow() {
        WebViewActivity main = this.<WebViewActivity>launch().get();
        main.findViewById(R.id.ibtn_settings).performClick();
        SettingsActivity settings = Robolectric.buildActivity(
                SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Lets the token's success listener run so the field is filled.
        idleFor(0);
        EditText token = settings.findViewById(R.id.ted_fcm_token);
        assertFalse(token.getText().toString().isEmpty());

        token.performClick();
        ClipboardManager clipboard = app().getSystemService(ClipboardManager.class);
        assertEquals(token.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Toolbar toolbar = settings.findViewById(R.id.toolbar);
        // The navigation icon is reached as an ImageButton child of the Toolbar, so every such
        // child is clicked.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(settings.isFinishing());
    }

    @Test
    public void appStartCreatesTheNotificationChannel() {
        // No screen is launched here; the channel has to exist from the app's own start.
        NotificationChannel channel = app().getSystemService(NotificationManager.class)
                .getNotificationChannel(NotificationsController.CHANNEL_ID);
        assertEquals(app().getString(R.string.channel_name), channel.getName().toString());
        assertEquals(app().getString(R.string.channel_description), channel.getDescription());
    }
}
