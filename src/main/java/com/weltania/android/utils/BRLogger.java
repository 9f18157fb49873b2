/*
 * Logs everything under one fixed tag. Debug messages are built with String.format, while warnings
 * and errors carry a Throwable.
 */
package com.weltania.android.utils;

import android.util.Log;

/**
 * Log wrapper of the WeltaNia layer; d takes a String.format pattern.
 */
public class BRLogger {

    private static final String TAG = "WeltaNia";

    public static void d(String format, Object... args) {
        // A literal percent sign must be written %% even when there are no arguments, or
        // String.format throws.
        Log.d(TAG, String.format(format, args));
    }

    public static void e(Throwable throwable, String msg) {
        Log.e(TAG, msg, throwable);
    }

    public static void w(Throwable throwable) {
        Log.w(TAG, throwable);
    }
}
