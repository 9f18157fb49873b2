/*
 * Shows short toasts centered on screen, getting the context from ApplicationWrapper when none is
 * passed. The id and text overloads both end in show(Context, String), which hands the toast work
 * to TaskControllerImpl's autoPost.
 */
package com.ixtalor.sdk.core.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.ixtalor.sdk.core.provider.ApplicationWrapper;
import com.ixtalor.sdk.core.task.TaskControllerImpl;

/**
 * Toast管理类
 */
public class ToastHelper {

    public static void show(final String content) {
        show(ApplicationWrapper.context(), content);
    }

    public static void show(final int resId) {
        final Context context = ApplicationWrapper.context();
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String content) {
        TaskControllerImpl.with().autoPost(new Runnable() {
            @Override
            public void run() {
                // If building a bare Toast and setting its text fails in any way, the fallback
                // uses Toast.makeText with the same text, position and duration.
                try {
                    Toast toast = new Toast(context);
                    toast.setGravity(Gravity.CENTER, 0, 0);

                    toast.setDuration(Toast.LENGTH_SHORT);
                    toast.setText(content);
                    toast.show();
                } catch (Exception e) {
                    Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

}
