package com.ixtalor.sdk.core.util;

import android.util.Log;

/**
 * 日志输出
 * <p>
 * Uses the SDK's version tag. core may not read the SDK's debug switch (it lives in the open
 * layer), so d logs in every build, like e.
 */
public final class LogHelper {

    private static final String TAG = "XTSDK-v2.1.5";

    public static void d(String msg) {
        // Log throws on a null message, and messages are often ex.getMessage().
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
