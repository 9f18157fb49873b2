/*
 * Keeps a process-wide singleton that remembers the most recently created or resumed Activity and
 * fans three host-forwarded events out to registered listeners. Registering a listener adds it to
 * the local list and also registers it with the Application for lifecycle callbacks, so removal
 * must go through removeListener to undo both. The three dispatch methods are package-private, so
 * only code in this package can trigger them.
 */
package com.quatavan.android.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.quatavan.android.event.YWLifecycleListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks the top Activity. Listeners get the activity callbacks from the Application directly, and
 * the activity-result, permission and configuration events through this tracker.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * Static, so it belongs to the class rather than the instance; it keeps a strong reference to
     * the Activity until a destroy of that same activity clears it.
     */
    private static Activity topActivity;
    /**
     * Copy-on-write, so a listener added or removed during a dispatch loop does not disturb the
     * loop, which walks a snapshot.
     */
    private final List<YWLifecycleListener> listeners = new CopyOnWriteArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public static Activity getTopActivity() {
        return topActivity;
    }

    /**
     * Requires SdkManager to already hold the Application. Adding the same listener twice puts it
     * in the list twice, so each forwarded event reaches it twice.
     */
    public void addListener(YWLifecycleListener listener) {
        listeners.add(listener);
        SdkManager.getApplication().registerActivityLifecycleCallbacks(listener);
    }

    /**
     * Removes one occurrence from the list, matching a single addListener call.
     */
    public void removeListener(YWLifecycleListener listener) {
        listeners.remove(listener);
        SdkManager.getApplication().unregisterActivityLifecycleCallbacks(listener);
    }

    /**
     * Calls every listener in registration order; nothing is delivered unless code in this package
     * calls this.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (YWLifecycleListener listener : listeners) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (YWLifecycleListener listener : listeners) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    void onConfiguration(Configuration newConfig) {
        for (YWLifecycleListener listener : listeners) {
            listener.onConfiguration(newConfig);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Set on create as well as on resume, so a newly created activity counts as top even
        // before it resumes.
        topActivity = activity;
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only if the destroyed activity is still the top one. Example: A resumes, then B
        // resumes; destroying A keeps B as top.
        if (topActivity == activity) {
            topActivity = null;
        }
    }
}
