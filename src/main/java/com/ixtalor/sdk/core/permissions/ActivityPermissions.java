/*
 * Binds the permission flow of SupperPermissions to an Activity host. Requests, rationale checks
 * and the rationale dialog's fragment manager all go through that Activity, and ActivityCompat
 * makes the permission calls.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Activity;
import android.app.FragmentManager;

import com.ixtalor.sdk.core.content.ActivityCompat;

public class ActivityPermissions extends SupperPermissions {
    private final Activity activity;

    public ActivityPermissions(Activity host) {
        super(host);
        this.activity = host;
    }

    @Override
    protected FragmentManager getSupportFragmentManager() {
        // The rationale dialog is added to the Activity's own fragment manager.
        return activity.getFragmentManager();
    }

    @Override
    protected void directRequestPermissions(int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    @Override
    protected boolean shouldShowRequestPermissionRationale(String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, perm);
    }


}
