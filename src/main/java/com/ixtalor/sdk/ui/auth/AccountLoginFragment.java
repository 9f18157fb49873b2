/*
 * Shows the account-and-password login form, lets the user fill the account field from a saved
 * login record, and opens the forgotten-password flow, which passes its mobile, SMS code and token
 * on to the reset dialog. On submit, doLogin strips spaces from both fields, posts them, records
 * ACCOUNT as the last login mode, and saves an accepted account through AccountManager. Every
 * outcome is reported to the optional OnAuthResultCallback. initView must run before initData,
 * because the record window is anchored to the account field's parent and toggled by the arrow
 * view that initView finds.
 */
package com.ixtalor.sdk.ui.auth;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.callback.OnConsumer;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.PreferencesHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.auth.callback.OnAuthResultCallback;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;
import com.ixtalor.sdk.ui.data.model.LoginRecord;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号登录片段
 */
public class AccountLoginFragment extends BaseFragment {
    @Override
    protected String getLayoutResName() {
        return "xt_fragment_pwd_login";
    }

    /**
     * Returns a new, unconfigured instance on every call; AuthSwitcherDialog creates one each time
     * its account tab is chosen.
     */
    public static AccountLoginFragment getDefault() {
        return new AccountLoginFragment();
    }

    /**
     * Null until set; every result path checks it before calling, so results are dropped if it is
     * never set.
     */
    private OnAuthResultCallback onAuthResultCallback;

    public void setOnAuthResultCallback(OnAuthResultCallback onAuthResultCallback) {
        this.onAuthResultCallback = onAuthResultCallback;
    }

    private EditText xtEditAccount;
    private ImageView xtLookPwdIcon;
    private EditText xtEditPassword;
    private ImageView loginExtendArrow;
    private LoadingDialogWrapper loadingDialog;
    private LoginRecordWindow loginRecordWindow;
    @Override
    protected void initView(View rootView) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        xtEditAccount = findViewById(rootView, "xt_edit_account");
        loginExtendArrow = findViewById(rootView, "xt_rl_record_icon");
        xtEditPassword = findViewById(rootView, "xt_edit_password");
        xtLookPwdIcon = findViewById(rootView, "xt_rl_look_pwd_icon");
        xtLookPwdIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPasswordEye(xtEditPassword);
            }
        });

        ViewHelper.setSingleClick(findViewById(rootView, "xt_forget_password"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showForgetPasswordDialog();
            }
        });

        ViewHelper.setSingleClick(findViewById(rootView, "xt_tv_login"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                doLogin();
            }
        });
    }

    @Override
    protected void initData() {
        loginRecordWindow = new LoginRecordWindow(getActivity());
        loginRecordWindow.create((View) xtEditAccount.getParent());
        loginRecordWindow.setOnItemClickCallback(new OnConsumer<LoginRecord>() {
            @Override
            public void accept(LoginRecord record) {
                // Only the account is filled from a record; the password field is left as it is.
                xtEditAccount.setText(record.getAccount());
            }
        });
        // Resets the arrow whenever the window closes by any means, not only through the arrow
        // click.
        loginRecordWindow.setOnDismissCallback(new Runnable() {
            @Override
            public void run() {
                loginExtendArrow.animate()
                        .rotationX(0)
                        .start();
            }
        });
        ViewHelper.setSingleClick(loginExtendArrow, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click opens the window only when the arrow is unselected and the window is
                // hidden; every other click closes it and clears the selection.
                if (!view.isSelected()) {
                    if (!loginRecordWindow.isShowing()) {
                        loginExtendArrow.animate()
                                .rotationX(180)
                                .start();
                        loginRecordWindow.show();
                        view.setSelected(true);
                        return;
                    }
                }
                loginExtendArrow.animate()
                        .rotationX(0)
                        .start();
                loginRecordWindow.dismiss();
                view.setSelected(false);
            }
        });
    }

    private void setPasswordEye(EditText passwordEditText){
        // The current type decides the direction and the icon is swapped to match, so any type
        // other than 0x00000091, such as the one from the layout, becomes 0x00000091 on the first
        // tap.
        if (passwordEditText.getInputType() == 0x00000091) {
            passwordEditText.setInputType(0x00000081);
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_unlook"));
        } else {
            passwordEditText.setInputType(0x00000091);
            xtLookPwdIcon.setImageDrawable(getDrawable("xt_password_look"));
        }
        // Moves the cursor back to the end of the text after the input type change.
        passwordEditText.setSelection(passwordEditText.getText().toString().length());
    }

    private void showForgetPasswordDialog() {
        ForgetPasswordDialog forgetPasswordDialog = new ForgetPasswordDialog();
        forgetPasswordDialog.showDialog(getActivity().getFragmentManager());
        // The reset dialog opens only when the forgot-password dialog reports back with mobile,
        // SMS code and token.
        forgetPasswordDialog.setCallback(new ForgetPasswordDialog.OnForgetPasswordCallback() {
            @Override
            public void onCallback(String mobile, String smsCode, String token) {
                showResetPasswordDialog(mobile, smsCode, token);
            }
        });
    }

    private void showResetPasswordDialog(String mobile, String smsCode, String token) {
        // Arguments travel in a Bundle built by ResetPasswordDialog.toBundle, and the dialog is
        // shown under the tag ResetPasswordDialog.
        Bundle bundle = ResetPasswordDialog.toBundle(mobile, smsCode, token);
        ResetPasswordDialog resetPasswordDialog = new ResetPasswordDialog();
        resetPasswordDialog.showDialog(getActivity().getFragmentManager(), "ResetPasswordDialog", bundle);
    }

    private void doLogin() {
        // Removes every run of plain spaces, so " ab  c " becomes "abc", while tabs and other
        // whitespace stay; a field holding only spaces therefore counts as empty.
        final String username = TextHelper.getEditText(xtEditAccount).replaceAll(" +","");
        if(TextHelper.isEmpty(username)){
            ToastHelper.show("请输入3011账号或手机号!");
            return;
        }
        // The password gets the same space stripping, so a password containing spaces is sent
        // without them.
        final String password = TextHelper.getEditText(xtEditPassword).replaceAll(" +", "");
        if(TextHelper.isEmpty(password)){
            ToastHelper.show("请输入账号密码!");
            return;
        }
        Map<String, String> requestData = new HashMap<>();
        requestData.put("username", username);
        requestData.put("password", password);
        // The loading dialog is dismissed in each of onSuccess, onError and onCancelled.
        loadingDialog.show();
        ClientRequest.with().post(HostConstants.login, requestData, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String rawResult) throws Throwable {
                // Parses the raw response body into a ResultBody holding the Account.
                return Account.format(rawResult);
            }

            @Override
            public void onSuccess(final ResultBody<Account> result) {
                // Written before the code check, so even a rejected login makes the switcher
                // dialog open on the account tab next time.
                PreferencesHelper.getDefault().put(AuthSwitcherDialog.KEY_AUTH_MODE, AuthType.ACCOUNT.name());
                loadingDialog.dismiss();
                // Code 1 means accepted; the account is saved under the space-stripped username,
                // and the reported outcome waits for the save: true reports success, false reports
                // code -2.
                if(result.getCode() == 1){
                    final Account account = result.getData();
                    AccountManager.with().save(account, username, AuthType.ACCOUNT, new Callback.Callable<Boolean>() {
                        @Override
                        public void call(Boolean saved) {
                            if(onAuthResultCallback != null){
                                if(saved) {
                                    onAuthResultCallback.onAuthSuccess(account, AuthType.ACCOUNT);
                                    return;
                                }
                                onAuthResultCallback.onAuthFailure(-2, "登录失败");
                            }
                        }
                    });
                    return;
                }
                // Any other code is logged and passed on with the server's own code and message.
                LogHelper.e("登录失败:"+result.getMsg());
                if(onAuthResultCallback != null){
                    onAuthResultCallback.onAuthFailure(
                            result.getCode(), result.getMsg()
                    );
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors and cancellation both surface as code -1 with the same fixed
                // message.
                loadingDialog.dismiss();
                if(onAuthResultCallback != null){
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadingDialog.dismiss();
                if(onAuthResultCallback != null){
                    onAuthResultCallback.onAuthFailure(-1, "网络异常");
                }
            }
        });
    }
}
