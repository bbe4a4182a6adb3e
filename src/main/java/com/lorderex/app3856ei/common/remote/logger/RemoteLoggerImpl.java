/*
 * Forwards each call to the shared FirebaseCrashlytics instance. Messages become log lines
 * attached to crash reports, and exceptions are recorded as non-fatal reports.
 */
package com.lorderex.app3856ei.common.remote.logger;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Hands log lines and exceptions to Firebase Crashlytics.
 */
public class RemoteLoggerImpl implements RemoteLogger {

    private final FirebaseCrashlytics crashlytics;

    public RemoteLoggerImpl(Context context) {
        crashlytics = FirebaseCrashlytics.getInstance();
    }

    @Override
    public void log(String message) {
        crashlytics.log(message);
    }

    @Override
    public void logException(Exception exception) {
        crashlytics.recordException(exception);
    }
}
