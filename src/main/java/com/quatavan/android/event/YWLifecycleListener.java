/*
 * Adds three hooks to Android's activity lifecycle callbacks, so one channel object can receive
 * both kinds of events. ActivityTracker receives the extra three from QuataVanApi.
 */
package com.quatavan.android.event;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * Activity and app events for a channel: the activity callbacks come from the Application, the
 * rest are passed on by QuataVanApi.
 */
public interface YWLifecycleListener extends Application.ActivityLifecycleCallbacks {

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onConfiguration(Configuration newConfig);
}
