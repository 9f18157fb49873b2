/*
 * Binds SupperPermissions to a Fragment host. The wrapped context is the fragment's activity,
 * while requests, rationale checks and the rationale dialog go through the fragment itself, so the
 * system delivers the result to the fragment.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Fragment;
import android.app.FragmentManager;

public class FragmentPermissions extends SupperPermissions {
    private final Fragment fragment;

    public FragmentPermissions(Fragment host) {
        // The host must be attached, because its activity becomes the wrapped base context.
        super(host.getActivity());
        this.fragment = host;
    }

    @Override
    protected FragmentManager getSupportFragmentManager() {
        return fragment.getChildFragmentManager();
    }

    @Override
    protected void directRequestPermissions(int requestCode, String... permissions) {
        fragment.requestPermissions(permissions, requestCode);
    }

    @Override
    protected boolean shouldShowRequestPermissionRationale(String perm) {
        return fragment.shouldShowRequestPermissionRationale(perm);
    }

}
