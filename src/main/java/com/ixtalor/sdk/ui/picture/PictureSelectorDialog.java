/*
 * Shows a bottom dialog with camera, gallery and cancel choices and turns a choice into an
 * OnActionCallback call once the needed runtime permission is held. A missing permission is
 * requested first. The grant then arrives through the PermissionCallbacks methods, which fire the
 * same action and dismiss the dialog. A permanent denial opens a rationale dialog that leads to
 * the app's settings screen. The width is recomputed on attach, start, resume and configuration
 * change: full screen width in portrait, half of it otherwise.
 */
package com.ixtalor.sdk.ui.picture;

import android.Manifest;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.permissions.PermissionCallbacks;
import com.ixtalor.sdk.core.permissions.PermissionHelper;
import com.ixtalor.sdk.core.permissions.RationaleDialogFragment;
import com.ixtalor.sdk.core.util.BigDecimalHelper;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.ResHelper;

import java.util.List;

public class PictureSelectorDialog extends BaseDialogFragment implements PermissionCallbacks {

    /**
     * These codes tie a permission result back to the button that asked for it.
     */
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 0xC8;
    private static final int REQUEST_PERMISSION_EXTERNAL_CODE = 0xC9;

    private static final String[] PERMISSION_CAMERA = {
            Manifest.permission.CAMERA,
    };

    /**
     * The gallery choice needs both storage permissions, while the camera choice needs only
     * CAMERA.
     */
    private static final String[] PERMISSION_EXTERNAL = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    /**
     * May be null, in which case a granted choice just dismisses the dialog.
     */
    private OnActionCallback onActionCallback;

    public void setOnActionCallback(final OnActionCallback onActionCallback) {
        this.onActionCallback = onActionCallback;
    }

    @Override
    protected void initView(final View rootView) {
        final View selectorCamera = this.findViewById(rootView, "picture_selector_camera");
        selectorCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PictureSelectorDialog.this.takePicture();
            }
        });
        final View selectorGallery = this.findViewById(rootView, "picture_selector_gallery");
        selectorGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PictureSelectorDialog.this.startPicture();
            }
        });
        final View selectorCancel = this.findViewById(rootView, "picture_selector_cancel");
        selectorCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                PictureSelectorDialog.this.dismiss();
            }
        });

        // On attach, the window size is applied as soon as the view is in a window, alongside the
        // calls in onStart and onResume.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(final View v) {
                PictureSelectorDialog.this.refreshWindowSize(getResources().getConfiguration());
            }

            @Override
            public void onViewDetachedFromWindow(final View v) {
            }
        });
    }

    @Override
    protected void initData() {
        // This gravity applies only until refreshWindowSize sets CENTER | BOTTOM.
        setGravity(Gravity.BOTTOM);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.refreshWindowSize(newConfig);
    }

    /**
     * Without permission the dialog stays open while the request runs; the outcome arrives in
     * onPermissionsGranted or onPermissionsDenied.
     */
    private void startPicture() {
        final Activity activity = this.getActivity();
        if (!PermissionHelper.hasPermissions(activity, PERMISSION_EXTERNAL)) {
            PermissionHelper.requestPermissions(this, REQUEST_PERMISSION_EXTERNAL_CODE, PERMISSION_EXTERNAL);
        } else {
            if (this.onActionCallback != null) {
                this.onActionCallback.onStartPicture();
            }
            // dismissAllowingStateLoss avoids the IllegalStateException that dismiss throws after
            // the fragment's state has been saved.
            this.dismissAllowingStateLoss();
        }
    }

    private void takePicture() {
        final Activity activity = this.getActivity();
        if (!PermissionHelper.hasPermissions(activity, PERMISSION_CAMERA)) {
            PermissionHelper.requestPermissions(this, REQUEST_PERMISSION_CAMERA_CODE, PERMISSION_CAMERA);
        } else {
            if (this.onActionCallback != null) {
                this.onActionCallback.onTakePicture();
            }
            this.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The raw result is passed to PermissionHelper with this dialog as the PermissionCallbacks
        // target.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // The request code decides which action runs; any other code still dismisses the dialog.
        if (requestCode == REQUEST_PERMISSION_EXTERNAL_CODE) {
            if (this.onActionCallback != null) {
                this.onActionCallback.onStartPicture();
            }
        } else if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            if (this.onActionCallback != null) {
                this.onActionCallback.onTakePicture();
            }
        }
        this.dismissAllowingStateLoss();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A denial that is not permanent does nothing, so the dialog stays open and the user can
        // tap again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            final Bundle bundle = RationaleDialogFragment.toBundle(
                    ResHelper.getString(getActivity(), "xt_permissions_setting_tips"),
                    ResHelper.getString(getActivity(), "xt_permissions_to_setting")
            );
            final RationaleDialogFragment fragment = new RationaleDialogFragment();
            fragment.setArguments(bundle);
            fragment.show(getFragmentManager(), "RationaleDialogFragment");
            // The listener is attached after show; this works because it is needed only when the
            // user later taps confirm.
            fragment.setOnConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DeviceHelper.startCurrentApplicationSettingActivity(getActivity());
                }
            });
        }
    }

    private void refreshWindowSize(final Configuration newConfig) {
        // The host activity's window is checked only for null; the size itself is set through the
        // base dialog's helper.
        final Window window = this.getActivity().getWindow();
        if (window == null) {
            return;
        }
        setGravity(Gravity.CENTER | Gravity.BOTTOM);
        double widthRatio;
        // Width is screen width times the ratio, truncated by intValue; for example, a 1080-pixel
        // width gives 1080 in portrait and 540 otherwise.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            widthRatio = 1;
        } else {
            widthRatio = 1 / 2f;
        }
        setDialogWidthAndHeight(
                BigDecimalHelper.multiplyOperation(DisplayHelper.getScreenWidth(), widthRatio).intValue(),
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
    }

    /**
     * The layout and the style are looked up by resource name, not by generated ids.
     */
    @Override
    protected String getLayoutResName() {
        return "xt_dialog_picture_selector";
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.BottomSheetDialog";
    }

    public interface OnActionCallback {

        void onStartPicture();

        void onTakePicture();
    }
}
