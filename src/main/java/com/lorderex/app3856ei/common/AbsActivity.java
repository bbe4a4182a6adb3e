/*
 * Base for the app's screens. onCreate runs beforeSuper, then the platform's onCreate, then casts
 * the Application to App, and only then hands the saved state to setupView. Because app is set
 * before setupView, subclasses can use remoteLog and remoteException from setupView on. The two
 * showMessageDialog forms turn resource ids or plain strings into an AlertDialog and add a
 * negative button only when its text is non-empty.
 */
package com.lorderex.app3856ei.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;
import androidx.annotation.Nullable;

import com.lorderex.app3856ei.App;

/**
 * Base screen: gives subclasses the App, a hook before super.onCreate, remote logging and
 * message dialogs.
 */
public abstract class AbsActivity extends ComponentActivity {

    /**
     * Null until onCreate assigns it, so the logging helpers can't be used from beforeSuper or
     * earlier.
     */
    protected App app;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        beforeSuper();
        super.onCreate(savedInstanceState);
        // The cast holds only while the manifest names App as the application class; otherwise it
        // throws ClassCastException.
        app = (App) getApplication();
        setupView(savedInstanceState);
    }

    /**
     * Runs before super.onCreate, for work that must come first (such as installing the splash
     * screen).
     */
    protected void beforeSuper() {
    }

    protected abstract void setupView(Bundle savedInstanceState);

    protected void remoteLog(String message) {
        // Prefixes the concrete screen's simple class name, for example "SettingsActivity:
        // setupView: start".
        app.getRemoteLogger().log(getClass().getSimpleName() + ": " + message);
    }

    protected void remoteException(Exception exception) {
        app.getRemoteLogger().logException(exception);
    }

    /**
     * A null negativeRes shows no negative button.
     */
    protected void showMessageDialog(int titleRes,
                                     int messageRes,
                                     int positiveRes,
                                     Integer negativeRes,
                                     boolean cancelable,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener negativeListener) {
        // A null negativeRes becomes the empty string, which the String form reads as no negative
        // button.
        showMessageDialog(
                getString(titleRes),
                getString(messageRes),
                getString(positiveRes),
                negativeRes == null ? "" : getString(negativeRes),
                cancelable,
                positiveListener,
                negativeListener);
    }

    /**
     * An empty negative text shows no negative button. A null listener just closes the dialog.
     */
    protected void showMessageDialog(String title,
                                     String message,
                                     String positive,
                                     String negative,
                                     boolean cancelable,
                                     DialogInterface.OnClickListener positiveListener,
                                     DialogInterface.OnClickListener negativeListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positive, positiveListener);
        // TextUtils.isEmpty is true for both null and "", so either leaves the dialog with only
        // the positive button.
        if (!TextUtils.isEmpty(negative)) {
            builder.setNegativeButton(negative, negativeListener);
        }
        builder.show();
    }
}
