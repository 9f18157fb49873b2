/*
 * Main-looper Handler that turns the dialog's two delayed messages into callbacks:
 * ACTION_TASK_WHAT runs the poll callback and ACTION_TIMEOUT_WHAT runs the timeout callback.
 */
package com.ixtalor.sdk.ui.payment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ScanQRCodePayHandler extends Handler {
    private Runnable onTaskCallback;
    private Runnable onTimeoutCallback;

    public ScanQRCodePayHandler() {
        super(Looper.getMainLooper());
        removeMessages(ScanQRCodePayDialog.ACTION_TASK_WHAT);
        removeMessages(ScanQRCodePayDialog.ACTION_TIMEOUT_WHAT);
    }

    public void setOnTaskCallback(Runnable callback) {
        this.onTaskCallback = callback;
    }

    public void setTimeoutCallback(Runnable callback) {
        this.onTimeoutCallback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ScanQRCodePayDialog.ACTION_TASK_WHAT) {
            if (onTaskCallback != null) {
                onTaskCallback.run();
            }
        }
        if (msg.what == ScanQRCodePayDialog.ACTION_TIMEOUT_WHAT) {
            if (onTimeoutCallback != null) {
                onTimeoutCallback.run();
            }
        }
    }
}
