/*
 * Sets up the notification channel when constructed and fetches the device's FCM registration
 * token on request. The channel id is fixed, and its name and description come from string
 * resources, so every notification posted under CHANNEL_ID uses this one channel.
 */
package com.lorderex.app3856ei.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.lorderex.app3856ei.R;

/**
 * Owns the app's notification channel and the FCM token.
 */
public class NotificationsController {

    public static final String CHANNEL_ID = "default";

    public NotificationsController(Context context) {
        // Notification channels exist from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    context.getString(R.string.channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(context.getString(R.string.channel_description));
            // Creating a channel with an id that already exists only updates its name and
            // description, so building this controller again adds no second channel.
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public void getFcmToken(OnSuccessListener<String> listener) {
        // The listener runs only on success; a failed token request calls nothing back.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(listener);
    }
}
