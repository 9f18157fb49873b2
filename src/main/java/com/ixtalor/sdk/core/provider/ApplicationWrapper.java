/*
 * Keeps the application context for static use, with a reflective fallback before any activity
 * registers, plus network-state and process-exit helpers and one shared image option.
 */
package com.ixtalor.sdk.core.provider;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Process;

import com.ixtalor.sdk.core.image.ImageOptions;

/**
 * 应用上下文
 */
public class ApplicationWrapper {

    private static volatile Context context;
    private static final ImageOptions imageDefaultOption = new ImageOptions();

    public static void register(Activity activity) {
        // The application context is kept rather than the activity, so holding it statically does
        // not keep a finished activity alive.
        context = activity.getApplicationContext();
    }

    /**
     * 应用上下文。XTSDKApi reads the assets config before register, so until then the process's
     * Application is taken from ActivityThread.
     */
    public static Context context() {
        if (context != null) {
            return context;
        }
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 关闭页面并结束进程
     */
    public static void exit(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
        // finish only schedules closing; the process is killed at once, whatever the activity has
        // left to do.
        Process.killProcess(Process.myPid());
    }

    public static ImageOptions getImageDefaultOption() {
        return imageDefaultOption;
    }
}
