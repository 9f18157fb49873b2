/*
 * Shows a bottom-anchored dialog with a spinning loading image and a message naming the app while
 * an automatic login runs. When its data is set up, it first runs the start callback. It then
 * starts the animation and builds the message from the app label resource, or from the stored game
 * name if there is no label. The switch-account button runs the switch callback and closes the
 * dialog. Gravity and full screen width are applied again on attach, start, resume and
 * configuration change. The animation is cancelled on pause and on view teardown.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.OptionManager;

public class AutoLoginDialog extends BaseDialogFragment {

    private ImageView loadingView;
    private TextView gameNameView;
    private TextView switchAccountView;
    private Animation loadingAnimation;
    private Runnable onSwitcherAccountCallback;
    private Runnable onStartAutoLoginCallback;

    public void setOnStartAutoLoginCallback(Runnable onStartAutoLoginCallback) {
        this.onStartAutoLoginCallback = onStartAutoLoginCallback;
    }

    public void setOnSwitcherAccountCallback(Runnable onSwitcherAccountCallback) {
        this.onSwitcherAccountCallback = onSwitcherAccountCallback;
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.BottomSheetDialog";
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_auto_login";
    }

    @Override
    protected void initView(View root) {
        // Back press and outside taps cannot close the dialog, so inside this class only the
        // switch-account button dismisses it.
        setCancelable(false);
        loadingView = findViewById(root, "xt_img_switch_account_loading");
        gameNameView = findViewById(root, "xt_tv_switch_account_loading");
        switchAccountView = findViewById(root, "xt_btn_switch_account");

        // Gravity and width are applied once the root is attached, when a dialog window exists.
        // The same pair is repeated in onStart, onResume and onConfigurationChanged so the sheet
        // stays at the bottom and uses the current screen width, for example after a rotation.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                setGravity(Gravity.BOTTOM);
                setDialogWidth(DisplayHelper.getScreenWidth());
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    @Override
    protected void initData() {
        // The start callback is read only here, so it must be set before initData runs. It runs
        // before the animation and text are prepared.
        if (onStartAutoLoginCallback != null) {
            onStartAutoLoginCallback.run();
        }
        loadingAnimation = AnimationUtils.loadAnimation(getActivity(),
                getAnim("xt_loading_progress_anim"));
        // The animation is attached to the image and started here; onPause and onDestroyView
        // cancel it only if hasStarted reports it ran.
        loadingView.startAnimation(loadingAnimation);
        loadingAnimation.start();
        String gameName = getApplicationName();
        // An empty name gives the plain loading text. Otherwise the name comes first, joined by a
        // full-width comma, so "Demo" becomes "Demo，登录中...".
        if (TextHelper.isEmpty(gameName)) {
            gameNameView.setText("登录中...");
        } else {
            gameNameView.setText(String.format("%s，登录中...", gameName));
        }
        switchAccountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before dismissal, so the caller can react while this dialog
                // closes. dismissAllowingStateLoss does not throw if the host state was already
                // saved.
                if (onSwitcherAccountCallback != null)
                    onSwitcherAccountCallback.run();
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onResume() {
        super.onResume();
        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setGravity(Gravity.BOTTOM);
        setDialogWidth(DisplayHelper.getScreenWidth());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loadingAnimation.hasStarted()) {
            loadingAnimation.cancel();
        }
    }

    /**
     * The manifest label resource is preferred. A labelRes of 0 means there is no label resource,
     * so the stored game name is used instead. If that is also empty, the result is "", which
     * initData turns into the plain loading text.
     */
    private String getApplicationName() {
        ApplicationInfo applicationInfo = getActivity().getApplicationInfo();
        if (applicationInfo != null && applicationInfo.labelRes != 0) {
            return getString(applicationInfo.labelRes);
        } else if (TextHelper.isNotEmpty(OptionManager.with().getGameName())) {
            return OptionManager.with().getGameName();
        }
        return "";
    }
}
