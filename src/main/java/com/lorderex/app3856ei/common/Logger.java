/*
 * Static wrappers over android.util.Log.d that route debug logging through one place; the class
 * has no instances.
 */
package com.lorderex.app3856ei.common;

import android.util.Log;

/**
 * Debug logging to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }
}
