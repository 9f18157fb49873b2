/*
 * Ties a helper object to one Activity, found by unwrapping the given context, and passes only
 * that Activity's lifecycle events to overridable hooks. The constructor registers the instance
 * with the application's lifecycle callbacks. Each onActivityX callback compares the reported
 * activity with the stored one using equals. onActivityDestroyed runs onDestroy and then
 * unregisters, so no later events reach this instance. Subclasses override only the hooks they
 * need, since the defaults do nothing.
 */
package com.ixtalor.sdk.core.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;

public abstract class ActivityLifecycleCompat extends ContextWrapper implements Application.ActivityLifecycleCallbacks {
    private final Activity activity;

    public ActivityLifecycleCompat(Context base) {
        super(base);
        // findActivity must succeed before registration; if it throws, nothing has been registered
        // with the application.
        activity = findActivity(base);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Walks the getBaseContext chain from the given context until it meets an Activity. A null
     * context, or a chain that ends at a non-wrapper such as an application context, throws
     * NullPointerException.
     */
    private Activity findActivity(Context base) {
        if (base == null) {
            throw new NullPointerException("Activity is null!");
        }
        Context context = base;
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        throw new NullPointerException("Activity is null!");
    }

    public Activity getActivity() {
        return activity;
    }

    public FragmentManager getFragmentManager() {
        return getActivity().getFragmentManager();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The application reports events for every activity, so this check stops other activities'
        // events from reaching the hooks.
        if (this.activity.equals(activity)) {
            onCreate(activity, savedInstanceState);
        }
    }

    protected void onCreate(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (this.activity.equals(activity)) {
            onStart(activity);
        }
    }

    protected void onStart(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (this.activity.equals(activity)) {
            onResumed(activity);
        }
    }

    protected void onResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (this.activity.equals(activity)) {
            onPause(activity);
        }
    }

    protected void onPause(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (this.activity.equals(activity)) {
            onStop(activity);
        }
    }

    protected void onStop(Activity activity) {

    }

    /**
     * Save-state events are not forwarded to any hook.
     */
    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (this.activity.equals(activity)) {
            onDestroy(activity);
            // Unregistering after onDestroy lets the hook run while still registered; afterwards
            // the application no longer holds a reference to this object.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    protected void onDestroy(Activity activity) {

    }
}
