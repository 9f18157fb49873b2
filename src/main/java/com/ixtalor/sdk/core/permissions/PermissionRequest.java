/*
 * Holds one permission request: the host-specific SupperPermissions helper, the request code and
 * the permission array. PermissionHelper reads it to choose between the all-granted path and a
 * real request. The nested Builder picks ActivityPermissions or FragmentPermissions from the host
 * type, and the newInstance factories build one in a single call.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Activity;
import android.app.Fragment;

public class PermissionRequest {
    /**
     * The helper, chosen by host type, decides how the request reaches the system and where a
     * rationale dialog is attached.
     */
    private final SupperPermissions helper;
    //请求码
    private final int requestCode;
    //请求权限列表
    private final String[] permissions;

    public static PermissionRequest newInstance(Activity host, int requestCode, String... perms) {
        return new PermissionRequest.Builder(host, requestCode, perms).build();
    }

    public static PermissionRequest newInstance(Fragment host, int requestCode, String... perms) {
        return new PermissionRequest.Builder(host, requestCode, perms).build();
    }

    public PermissionRequest(SupperPermissions helper, int requestCode, String[] permissions) {
        this.helper = helper;
        this.requestCode = requestCode;
        this.permissions = permissions;
    }

    public SupperPermissions getHelper() {
        return helper;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public static final class Builder {
        private final SupperPermissions helper;
        //请求码
        private final int requestCode;
        //请求权限列表
        private final String[] permissions;

        /**
         * Request Permissions from Activity
         *
         * @param host        activity host
         * @param requestCode request code
         * @param perms       request permissions
         */
        public Builder(Activity host, int requestCode, String... perms) {
            // Each Builder wraps the activity in a new helper, so separate requests share no
            // helper state.
            helper = new ActivityPermissions(host);
            this.requestCode = requestCode;
            this.permissions = perms;
        }

        /**
         * Request Permissions from Fragment
         *
         * @param host        fragment host
         * @param requestCode request code
         * @param perms       request permissions
         */
        public Builder(Fragment host, int requestCode, String... perms) {
            helper = new FragmentPermissions(host);
            this.requestCode = requestCode;
            this.permissions = perms;
        }


        /**
         * build passes the fields straight through without checks, so a null or empty permission
         * array reaches PermissionHelper as it is.
         */
        public PermissionRequest build() {
            return new PermissionRequest(helper, requestCode, permissions);
        }

    }
}
