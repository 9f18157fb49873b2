/*
 * Static entry points for checking and requesting runtime permissions from an Activity or
 * Fragment. The request methods turn lists into arrays and wrap host, code and permissions in a
 * PermissionRequest. They then either report an all-granted result at once or pass the request to
 * the host's SupperPermissions helper, which shows a rationale dialog or asks the system. The
 * public onRequestPermissionsResult splits results into granted and denied lists and reports them
 * to the given object when it implements PermissionCallbacks.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionHelper {

    /**
     * 是否有权限
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        return hasPermissions(context, Arrays.asList(permissions));
    }

    /**
     * 权限检测
     *
     * @param perms 待检测的权限
     * @return true：所有的权限都授权过了；false：如果有权限没有授权
     */
    public static boolean hasPermissions(Context context, List<String> perms) {
        // Stops at the first permission that is not granted. For example, with CAMERA granted and
        // LOCATION denied, the result is false after the second check. An empty list returns true
        // because the flag starts true.
        boolean allhasPermission = true;
        for (String permission : perms) {
            allhasPermission = context.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
            if (!allhasPermission) {
                break;
            }
        }
        return allhasPermission;
    }

    /**
     * 是否有权限被彻底拒绝
     * 这个方法在用户选择了 拒绝并且不再提示
     * 或者system不允许弹出权限对话框
     */
    public static boolean somePermissionPermanentlyDenied(Activity host, List<String> perms) {
        // A new helper is built for each call; the result is true as soon as one permission has no
        // rationale to show, as getPermissionPermanentlyDenied defines it.
        return new ActivityPermissions(host).somePermissionPermanentlyDenied(perms);
    }

    public static boolean somePermissionPermanentlyDenied(Fragment host, List<String> perms) {
        return new FragmentPermissions(host).somePermissionPermanentlyDenied(perms);
    }

    /**
     * 请求权限(Activity)
     *
     * @param host        主机对象
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    public static void requestPermissions(Activity host, int requestCode, List<String> perms) {
        // Passing a zero-length array lets toArray allocate a String array of the right size.
        String[] strings = perms.toArray(new String[0]);
        requestPermissions(host, requestCode, strings);
    }

    /**
     * 请求权限(Activity)
     *
     * @param host        主机对象
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    public static void requestPermissions(Activity host, int requestCode, String... perms) {
        PermissionRequest request = PermissionRequest.newInstance(host, requestCode, perms);
        requestPermissions(request);
    }

    /**
     * 请求权限(Fragment)
     *
     * @param host        主机对象
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    public static void requestPermissions(Fragment host, int requestCode, List<String> perms) {
        String[] permissions = perms.toArray(new String[0]);
        requestPermissions(host, requestCode, permissions);
    }

    /**
     * 请求权限(Fragment)
     *
     * @param host        主机对象
     * @param requestCode 请求码
     * @param perms       权限列表
     */
    public static void requestPermissions(Fragment host, int requestCode, String... perms) {
        PermissionRequest request = PermissionRequest.newInstance(host, requestCode, perms);
        requestPermissions(request);
    }

    /**
     * 请求权限
     */
    private static void requestPermissions(PermissionRequest request) {
        // The check uses the helper's base context, which is the activity itself, or the
        // fragment's activity for Fragment hosts.
        if (hasPermissions(request.getHelper().getBaseContext(), request.getPermissions())) {
            // When every permission is already granted, no dialog or system prompt appears. An
            // all-granted result is built and fed through onRequestPermissionsResult, with the
            // helper as the target object.
            notifyAlreadyHasPermissions(request.getHelper(), request.getRequestCode(),
                    request.getPermissions());
            return;
        }

        request.getHelper().requestPermissions(request.getRequestCode(),
                request.getPermissions());
    }

    /**
     * 回调通知已经被授权了
     *
     * @param object      请求对象
     * @param requestCode 请求码
     * @param perms       权限数组
     */
    private static void notifyAlreadyHasPermissions(Object object, int requestCode,
                                                    String[] perms) {
        // One PERMISSION_GRANTED entry per permission, aligned by index with perms; three
        // permissions give three GRANTED entries.
        int[] grantResults = new int[perms.length];
        for (int i = 0; i < perms.length; i++) {
            grantResults[i] = PackageManager.PERMISSION_GRANTED;
        }

        onRequestPermissionsResult(object, requestCode, perms, grantResults);
    }

    /**
     * 分析权限请求结果
     *
     * @param object      请求对象
     * @param requestCode 请求码
     * @param perms       请求的权限信息
     * @param grantResult 请求的权限结果
     */
    public static void onRequestPermissionsResult(Object object, int requestCode, String[] perms,
                                                  int[] grantResult) {
        // 已被授权的权限
        List<String> granted = new ArrayList<>();
        // 被拒绝的权限
        List<String> denied = new ArrayList<>();
        // grantResult is read at the same index as perms, so it must be at least as long as perms.
        // For example, perms [CAMERA, MIC] with results [GRANTED, DENIED] gives granted [CAMERA]
        // and denied [MIC].
        for (int i = 0; i < perms.length; i++) {
            String perm = perms[i];
            if (grantResult[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(perm);
            } else {
                denied.add(perm);
            }
        }

        // Each callback fires only when its list is non-empty, granted first and then denied, so a
        // mixed result calls both. An object that does not implement PermissionCallbacks receives
        // neither call.
        if (!granted.isEmpty()) {
            // 权限授权通知
            if (object instanceof PermissionCallbacks) {
                ((PermissionCallbacks) object).onPermissionsGranted(requestCode, granted);
            }
        }

        if (!denied.isEmpty()) {
            if (object instanceof PermissionCallbacks) {
                ((PermissionCallbacks) object).onPermissionsDenied(requestCode,
                        denied);
            }
        }
    }

}
