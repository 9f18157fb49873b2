/*
 * Shared permission-request logic for Activity and Fragment hosts, wrapping the host's context so
 * it can read resources and start the settings screen. requestPermissions asks the subclass for
 * each permission's rationale flag. If any flag is set, it shows RationaleDialogFragment, whose
 * confirm button opens the app's settings; otherwise it hands the permissions to the subclass's
 * direct request. The permanently-denied checks read the same flag, inverted.
 */
package com.ixtalor.sdk.core.permissions;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Bundle;
import android.view.View;

import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.List;

/**
 * SupperPermissions helper for {@link android.app.Activity} and {@link Fragment}
 */
public abstract class SupperPermissions extends ContextWrapper {
    public SupperPermissions(Context base) {
        super(base);
    }

    /**
     * 请求权限
     *
     * @param requestCode 请求码
     */
    public void requestPermissions(int requestCode, String... perms) {
        // For example, with CAMERA needing a rationale and MIC not, the dialog is shown and this
        // call makes no system prompt.
        if (shouldShowRationale(perms)) {
            showRequestPermissionRationale(requestCode, perms);
        } else {
            directRequestPermissions(requestCode, perms);
        }
    }

    private void showRequestPermissionRationale(int requestCode, String[] perms) {
        //如果已经存在了 删了重来
        Fragment rationaleDialogFragment = getSupportFragmentManager().findFragmentByTag(
                "RationaleDialogFragment");
        // Only a visible existing dialog is removed; a new one is always added under the same tag.
        if (rationaleDialogFragment != null && rationaleDialogFragment.isVisible()) {
            getSupportFragmentManager().beginTransaction().remove(rationaleDialogFragment).commitAllowingStateLoss();
        }

        // Both texts are looked up by resource name through ResHelper; no negative label is given.
        Bundle bundle = RationaleDialogFragment.toBundle(
                getResString("xt_permissions_setting_tips"),
                getResString("xt_permissions_to_setting")
        );
        rationaleDialogFragment = new RationaleDialogFragment();
        rationaleDialogFragment.setArguments(bundle);
        ((RationaleDialogFragment) rationaleDialogFragment).show(
                getSupportFragmentManager(), "RationaleDialogFragment"
        );
        ((RationaleDialogFragment) rationaleDialogFragment).setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceHelper.startCurrentApplicationSettingActivity(SupperPermissions.this);
            }
        });
    }

    private String getResString(String res) {
        return ResHelper.getString(this, res);
    }

    protected abstract FragmentManager getSupportFragmentManager();

    protected abstract void directRequestPermissions(int requestCode, String... perms);

    protected boolean shouldShowRationale(String... perms) {
        // Returns at the first permission that needs a rationale; an empty array yields false,
        // which leads to a direct request.
        for (String perm : perms) {
            if (shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否有权限被彻底拒绝
     * 这个方法在用户选择了 拒绝并且不再提示
     * 或者system不允许弹出权限对话框
     */
    public boolean somePermissionPermanentlyDenied(List<String> perms) {
        for (String deniedPermission : perms) {
            if (getPermissionPermanentlyDenied(deniedPermission)) {
                return true;
            }
        }

        return false;
    }

    protected abstract boolean shouldShowRequestPermissionRationale(String perm);


    /**
     * 是否有权限被彻底拒绝
     * 这个方法在用户选择了 拒绝并且不再提示
     * 或者 system不允许弹出权限对话框
     */
    public boolean getPermissionPermanentlyDenied(String deniedPermission) {
        // A plain inversion of the host's rationale flag: when the host reports false, the
        // permission counts as permanently denied here.
        return !shouldShowRequestPermissionRationale(deniedPermission);
    }

}
