/*
 * Forwards the platform countdown's tick and finish events to an optional callback, reporting time
 * left as whole seconds; while no callback is set, both events are ignored.
 */
package com.ixtalor.sdk.core.util;

import android.os.CountDownTimer;

public class CustomCountDownTimer extends CountDownTimer {

    private Callback callback;

    public CustomCountDownTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates, so 2999 ms remaining reports 2 seconds.
        if (callback != null)
            callback.onTick(millisUntilFinished / 1000);
    }

    @Override
    public void onFinish() {
        if (callback != null)
            callback.onFinish();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public static abstract class Callback {
        public void onTick(long second) {
        }

        public void onFinish() {
        }
    }

}
