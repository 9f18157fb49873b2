/*
 * Writes debug and warning logs under one tag, with warnings carrying the throwable's stack trace.
 */
package com.quatavan.android.utils;

import android.util.Log;

/**
 * Log wrapper of the QuataVan layer.
 */
public class YWLogger {

    private static final String TAG = "YWSDK";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void w(Throwable throwable, String msg) {
        Log.w(TAG, msg, throwable);
    }
}
