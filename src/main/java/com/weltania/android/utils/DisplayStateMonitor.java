/*
 * A broadcast receiver for the screen turning on and off, registered on the application context
 * between start and stop. The started flag makes both calls idempotent.
 */
package com.weltania.android.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.weltania.android.core.AppContextHolder;

/**
 * Watches the screen going off and on while started, and calls back with true when it went off and
 * false when it came back on. The calls arrive later on the main thread, never from start().
 */
public class DisplayStateMonitor extends BroadcastReceiver {

    public interface Callback {
        void onChanged(Boolean screenOff);
    }

    private final Callback callback;
    private boolean started;

    public DisplayStateMonitor(Callback callback) {
        this.callback = callback;
    }

    public void start() {
        // This guard keeps a repeated start from registering the receiver twice.
        if (started) {
            return;
        }
        started = true;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        AppContextHolder.get().registerReceiver(this, filter);
    }

    public void stop() {
        // Without this guard, stopping an unregistered receiver would make unregisterReceiver
        // throw IllegalArgumentException.
        if (!started) {
            return;
        }
        started = false;
        AppContextHolder.get().unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the two registered actions arrive here, so any action other than SCREEN_OFF is
        // SCREEN_ON and reports false.
        callback.onChanged(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
    }
}
