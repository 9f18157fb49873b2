/*
 * Receives the permissions granted and denied for one request, matched by its request code.
 */
package com.ixtalor.sdk.core.permissions;

import java.util.List;

/**
 * 权限请求结果回调；PermissionHelper 先通知已授权，再通知被拒绝
 */
public interface PermissionCallbacks {

    void onPermissionsGranted(int requestCode, List<String> perms);

    void onPermissionsDenied(int requestCode, List<String> perms);
}
