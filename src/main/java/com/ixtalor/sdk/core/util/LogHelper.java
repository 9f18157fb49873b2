/*
 * Writes SDK messages to logcat under one tag, with debug output shown only when
 * XTSDKApi.isDebug() is true.
 */
package com.ixtalor.sdk.core.util;

import android.util.Log;

import com.ixtalor.sdk.open.XTSDKApi;

/**
 * 日志输出
 * <p>
 * Uses the SDK's version tag. d logs only in debug mode, like HttpLoggerWrapper; e always logs.
 */
public final class LogHelper {

    private static final String TAG = "XTSDK-v2.1.5";

    public static void d(String msg) {
        // Log throws on a null message, and messages are often ex.getMessage().
        if (XTSDKApi.isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        // Error messages always go out, and a null message is logged as the word null.
        Log.e(TAG, String.valueOf(msg));
    }
}
