/*
 * Asks for a single password in a dialog and hands it, with spaces removed, to the caller through
 * OnSettingPasswordCallback. The dialog does no validation and never dismisses itself, so the
 * receiver, which gets the dialog instance, decides what to check and when to close it. An eye
 * icon switches the field between masked and plain text, and the window width is recomputed on
 * creation, on resume and on configuration change.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ViewHelper;

/**
 * 设置密码对话框
 */
public class SettingPasswordDialog extends BaseDialogFragment {
    private EditText etPassword;
    private ImageView xtLookPwdIcon;
    // 回调
    private OnSettingPasswordCallback callback;

    /**
     * Called on each submit tap that setSingleClick lets through, with the space-stripped text,
     * which may be empty.
     */
    public interface OnSettingPasswordCallback {
        /**
         * 接口回调，确定按钮回调数据
         */
        void onCallback(SettingPasswordDialog dialog, String password);
    }

    /**
     * Without a callback, submit only hides the keyboard.
     */
    public void setCallback(OnSettingPasswordCallback callback) {
        this.callback = callback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_setting_password";
    }

    @Override
    protected void initView(View view) {
        setCancelable(false);//点击空白处不会隐藏对话框
        etPassword = findViewById(view, "xt_et_again_new_password");
        xtLookPwdIcon = findViewById(view, "xt_look_pwd_icon");
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The parameter of setPasswordEye hides the field of the same name, but both refer
                // to this same view.
                setPasswordEye(etPassword);
            }
        });
        //防止连续点击，请确保防止连续点击（setSingleClick方法）
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoftKeyboardHelper.hideSoftInput(etPassword);
                // Every run of spaces is removed, so "  " becomes empty and "a b" becomes "ab"; no
                // length or format check follows.
                String trim = TextHelper.getEditText(etPassword).replaceAll(" +", "");
                if (callback != null) {
                    callback.onCallback(SettingPasswordDialog.this, trim);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Returns early if no dialog exists yet; onResume applies the size again.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    /**
     * Width is 70 percent of screenWidthDp in portrait and 40 percent otherwise: 400 dp in
     * portrait gives 280 dp and 900 dp in landscape gives 360 dp, each truncated to whole dp
     * before dp2px converts it to pixels.
     */
    private void setDialogWindowSize(Configuration configuration) {
        if (null == getDialog()) {
            return;
        }
        Window window = getDialog().getWindow();// 设置大小
        if (window != null) {
            boolean isPortrait = (configuration.orientation == Configuration.ORIENTATION_PORTRAIT);
            float screenWidthDp = configuration.screenWidthDp * (isPortrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), Float.valueOf(screenWidthDp).intValue()), WindowManager.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    /**
     * 切换明文暗文显示
     */
    private void setPasswordEye(EditText etPassword) {
        // The visible variation with no class bits is the value the else branch sets. Both
        // branches set only a variation, with no text class.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == etPassword.getInputType()) {
            // setInputType is used directly here, so no key listener limits which characters can
            // be typed.
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // Puts the cursor after the last character, so typing continues at the end after the
        // toggle.
        etPassword.setSelection(etPassword.getText().toString().length());
    }
}
