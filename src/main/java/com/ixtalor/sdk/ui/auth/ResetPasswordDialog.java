/*
 * Shows a dialog where the user types a new password twice and submits it with a mobile number,
 * SMS code and token that arrive through arguments built by toBundle. initView wires the eye icons
 * and the back and submit buttons. initData copies the arguments into fields that resetPassword
 * later posts. The window width is recomputed on creation, on resume and on configuration change.
 * Any successful response, whatever its result code, closes the dialog, while a network error or a
 * cancellation leaves it open for another try.
 */
package com.ixtalor.sdk.ui.auth;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 忘记密码对话框
 */
public class ResetPasswordDialog extends BaseDialogFragment {
    /**
     * toBundle writes these argument keys and initData reads them back; if one side is renamed
     * alone, the matching field becomes null.
     */
    private static final String EXTRA_MOBILE = "mobile";
    private static final String EXTRA_SMS_CODE = "sms_code";
    private static final String EXTRA_TOKEN = "token";

    /**
     * Assigned in initView and read by resetPassword, which compares and sends their text only
     * after removing spaces.
     */
    private EditText newPassword, againNewPassword;
    private ImageView lookNewPwdIcon, lookAgainNewPwdIcon;

    /**
     * Filled from the arguments in initData and sent unchanged as mobile, sms_code and token; each
     * is null when its key is absent.
     */
    private String phone;
    private String code;
    private String tokenCode;
    /**
     * Created in initView; resetPassword shows it before the request and every response callback
     * dismisses it.
     */
    private LoadingDialogWrapper loadingDialog;

    /**
     * Builds the arguments bundle that initData reads; any value may be null, and the matching
     * field then holds null.
     */
    public static Bundle toBundle(String mobile, String code, String token) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_MOBILE, mobile);
        bundle.putString(EXTRA_SMS_CODE, code);
        bundle.putString(EXTRA_TOKEN, token);
        return bundle;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_forget_password";
    }

    @Override
    protected void initView(View view) {
        // Built here from the activity, so it exists before any submit tap can reach
        // resetPassword.
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        newPassword = findViewById(view, "xt_et_new_password");
        lookNewPwdIcon = findViewById(view, "xt_look_new_pwd_icon");
        againNewPassword = findViewById(view, "xt_et_again_new_password");
        lookAgainNewPwdIcon = findViewById(view, "xt_look_again_new_pwd_icon");
        // Each eye icon toggles only its own field, so the two fields can be shown or hidden
        // independently.
        lookNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(newPassword, lookNewPwdIcon);
            }
        });
        lookAgainNewPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setPasswordEye(againNewPassword, lookAgainNewPwdIcon);
            }
        });
        // Back closes without sending anything; dismissAllowingStateLoss still closes the dialog
        // after the state has been saved.
        findViewById(view, "xt_tv_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
            }
        });
        //防止连续点击（setSingleClick方法）
        ViewHelper.setSingleClick(findViewById(view, "xt_tv_submit"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    @Override
    protected void initData() {
        setCancelable(false);//点击空白处不会隐藏对话框
        // If the dialog does not exist yet, setDialogWindowSize returns at once; onResume applies
        // the size again.
        setDialogWindowSize(getResources().getConfiguration());
        // Without arguments Bundle.EMPTY is read, so all three fields become null instead of
        // throwing.
        Bundle bundle = getArguments() != null ? getArguments() : Bundle.EMPTY;
        phone = bundle.getString(EXTRA_MOBILE);
        code = bundle.getString(EXTRA_SMS_CODE);
        tokenCode = bundle.getString(EXTRA_TOKEN);
    }

    @Override
    public void onResume() {
        super.onResume();
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Uses newConfig rather than the resources' configuration, so the width follows the new
        // orientation.
        setDialogWindowSize(newConfig);
    }

    /**
     * Sets the window to a share of screenWidthDp, 70 percent in portrait and 40 percent
     * otherwise, with wrapped height, a transparent background and centred gravity. For example,
     * 411 dp in portrait gives 287.7, which is truncated to 287 dp before dp2px turns it into
     * pixels; 800 dp in landscape gives 320 dp.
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
     * 忘记密码切换明文暗文显示
     */
    private void setPasswordEye(EditText etPassword, ImageView xtLookPwdIcon) {
        // The visible variation with no class bits is exactly what the visible branch below
        // reports. So the first tap from the layout's own input type always goes to the visible
        // branch.
        if (InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD == etPassword.getInputType()) {
            // Swapping the key listener also changes the field's input type to whatever
            // getInputType returns. That is how the state flips, so the return values of the two
            // listeners are what the check reads next time.
            etPassword.setKeyListener(new DigitsKeyListener() {
                // Both listeners accept only ASCII digits and letters, so after the first tap on
                // the eye, spaces and symbols can no longer be typed in this field.
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                }
            });
            // The text is masked and the icon switches to the unlook drawable to match.
            etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            etPassword.setKeyListener(new DigitsKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
                }
            });
            // HideReturnsTransformationMethod shows the characters as typed, and the icon switches
            // to the look drawable.
            etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // Puts the cursor after the last character, so typing continues at the end after the
        // toggle.
        etPassword.setSelection(etPassword.getText().toString().length());
    }

    /**
     * 忘记密码按钮提交
     */
    private void resetPassword() {
        // Hides the keyboard before validation, so it is gone whichever branch follows.
        SoftKeyboardHelper.hideSoftInput(againNewPassword);
        // Every run of spaces is removed, not only leading and trailing ones: "ab 12  cd" becomes
        // "ab12cd", and a field of only spaces becomes empty and fails the first check.
        String password = TextHelper.getEditText(newPassword).replaceAll(" +", "");
        String againPassword = TextHelper.getEditText(againNewPassword).replaceAll(" +", "");
        // Checks run in order: empty, then mismatch, then format through verifyPassword. Only the
        // first check that fails shows its toast, and nothing is sent.
        if (TextHelper.isEmpty(password)) {
            ToastHelper.show("请输入新密码");
        } else if (!password.equals(againPassword)) {
            ToastHelper.show("两次密码输入不一致");
        } else if (TextHelper.verifyPassword(password) && TextHelper.verifyPassword(againPassword)) {
            // The keys are the request parameter names; phone, code and tokenCode come from the
            // arguments unchanged.
            Map<String, String> datas = new HashMap<String, String>();
            datas.put("mobile", phone);
            datas.put("sms_code", code);
            datas.put("password", password);
            datas.put("token", tokenCode);
            loadingDialog.show();
            // prepare parses the raw response string into a ResultBody of Account before onSuccess
            // receives it.
            ClientRequest.with().post(HostConstants.forgetPasswordNew, datas, new Callback.PrepareCallback<String, ResultBody<Account>>() {

                @Override
                public ResultBody<Account> prepare(String result) throws Throwable {
                    return Account.format(result);
                }

                @Override
                public void onSuccess(ResultBody<Account> result) {
                    loadingDialog.dismiss();
                    // Only code 1 counts as success. Any other code shows the server message, and
                    // both paths then close the dialog, so the user must reopen it to try again.
                    if (result.getCode() == 1) {
                        ToastHelper.show("重置密码成功");
                    } else {
                        String errorMsg = String.format("重置密码失败：%s", result.getMsg());
                        ToastHelper.show(errorMsg);
                    }
                    dismissAllowingStateLoss();
                }

                // An error or a cancellation keeps the dialog open with its text after the loading
                // dialog is dismissed, so the user can submit again.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastHelper.show("网络异常");
                    LogHelper.e(ex.getMessage());
                    loadingDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                    ToastHelper.show("网络异常");
                    LogHelper.e(cex.getMessage());
                    loadingDialog.dismiss();
                }
            });
        } else {
            ToastHelper.show("密码格式不正确");
        }
    }
}
