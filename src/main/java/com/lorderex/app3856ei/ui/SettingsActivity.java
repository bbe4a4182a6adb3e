/*
 * Screen reached through start that asks NotificationsController for the FCM token and writes it
 * into an EditText. A tap on that field copies its current text to the clipboard, and the
 * toolbar's navigation icon finishes the screen.
 */
package com.lorderex.app3856ei.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toolbar;

import com.lorderex.app3856ei.R;
import com.lorderex.app3856ei.common.AbsActivity;

/**
 * Shows the FCM token and copies it to the clipboard.
 */
public class SettingsActivity extends AbsActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, SettingsActivity.class));
    }

    @Override
    protected void setupView(Bundle savedInstanceState) {
        remoteLog("setupView: start");
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        EditText tokenView = findViewById(R.id.ted_fcm_token);
        // The field shows the copy icon; a tap on it copies the token.
        tokenView.setOnClickListener(v -> {
            ClipboardManager clipboard = getSystemService(ClipboardManager.class);
            // Copies whatever the field holds at tap time, which is empty until the token callback
            // has run.
            clipboard.setPrimaryClip(ClipData.newPlainText(getString(R.string.fcm_token), tokenView.getText()));
        });
        // The token arrives asynchronously, and setText runs from the success listener; nothing is
        // shown if the request fails.
        app.getNotificationsController().getFcmToken(tokenView::setText);
    }
}
