/*
 * Stand-in for Firebase Cloud Messaging, whose tokens need Google's servers and a Firebase project.
 * It makes a random token once on this install, keeps it in the app's own preferences, and hands it
 * on through a real play-services-tasks Task.
 */
package com.google.firebase.messaging;

import android.app.AppGlobals;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        SharedPreferences preferences = AppGlobals.getInitialApplication()
                .getSharedPreferences("firebase-messaging-stand-in", Context.MODE_PRIVATE);
        String token = preferences.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            preferences.edit().putString("token", token).apply();
        }
        // The Task is already complete when returned, while Firebase's finishes later after its
        // server call, and this token cannot receive messages.
        return Tasks.forResult(token);
    }
}
