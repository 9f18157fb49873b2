/*
 * Wraps a non-cancelable dialog that holds only a progress spinner and is tied to one activity.
 * The dialog is built lazily. All dialog work goes through runOnUiThread, so show and dismiss can
 * be called from any thread and are queued in call order.
 */
package com.ixtalor.sdk.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * A small centred spinner shown while a request runs. One instance is reused for many show and
 * dismiss cycles; show while showing and dismiss while hidden do nothing.
 */
public class LoadingDialogWrapper {

    private final Activity activity;
    /**
     * Created on the first show and kept for later cycles. It is only read or written inside the
     * UI-thread runnables.
     */
    private Dialog dialog;

    private LoadingDialogWrapper(Activity activity) {
        this.activity = activity;
    }

    public static LoadingDialogWrapper create(Activity activity) {
        return new LoadingDialogWrapper(activity);
    }

    public void show() {
        // A finishing activity is not given a new window, so show does nothing in that case.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Some callers run on a task thread (AccountManager.save calls back there); the dialog
        // is built and shown on the main thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new Dialog(activity);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(new ProgressBar(activity));
                    dialog.setCancelable(false);
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    }
                }
                if (!dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void dismiss() {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dismiss is skipped when the dialog was never built, is already hidden, or its
                // activity has been destroyed. So a dismiss before any show does nothing.
                if (dialog != null && dialog.isShowing() && !activity.isDestroyed()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
