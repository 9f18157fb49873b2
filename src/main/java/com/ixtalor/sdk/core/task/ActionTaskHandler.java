/*
 * Schedules numbered messages on the main thread and hands each to the current callback when it
 * falls due.
 */
package com.ixtalor.sdk.core.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler that delivers delayed task messages to its callbacks. The callbacks are read
 * when a message is handled, so they may be set after startTask.
 */
public class ActionTaskHandler extends Handler {

    private volatile OnTaskCallbacks callbacks;

    public ActionTaskHandler() {
        super(Looper.getMainLooper());
    }

    public void setCallbacks(OnTaskCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public void startTask(int what, long delayMillis) {
        sendEmptyMessageDelayed(what, delayMillis);
    }

    public void removeTask(int what) {
        // Drops every pending message with that code, so a task started twice is cancelled by one
        // call.
        removeMessages(what);
    }

    @Override
    public void handleMessage(Message msg) {
        // Read once into a local so the null check and the call see the same value.
        OnTaskCallbacks cb = callbacks;
        if (cb != null) {
            cb.onTask(msg);
        }
    }

    public interface OnTaskCallbacks {
        void onTask(Message msg);
    }
}
