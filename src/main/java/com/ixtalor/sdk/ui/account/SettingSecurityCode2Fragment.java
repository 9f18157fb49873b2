/*
 * Second step of setting or changing the account's security password: it takes the SMS code and
 * token from the verification step out of its arguments, checks the two entered passwords and
 * posts them with the account's login token. toBundle builds the arguments that initData reads
 * back into fields, so the two must use the same keys. The loading dialog created in initView is
 * shown before the request and dismissed in the success, error and cancel handlers. A response
 * with code 1 runs the completion callback that the parent registered through
 * setOnCompletedCallback.
 */
package com.ixtalor.sdk.ui.account;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.SoftKeyboardHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.common.LoadingDialogWrapper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

public class SettingSecurityCode2Fragment extends BaseFragment {
    private EditText etLevel2Pwd;
    private EditText etLevel2RePwd;
    private LoadingDialogWrapper loadingDialog;

    /**
     * Set by the parent fragment and run after the server reports code 1; it stays null until
     * setOnCompletedCallback is called.
     */
    private Runnable onCompletedCallback;

    private static final String EXTRA_VERIFY_CODE = "verify_code";
    private static final String EXTRA_VERIFY_TOKEN = "verify_token";
    private static final String EXTRA_HAS_SECURITY_CODE = "has_security_code";

    /**
     * Values from the verification step, filled in by initData and sent as sms_code and tokens;
     * they are empty strings when the arguments lack them.
     */
    private String verifyCode;
    private String verifyToken;
    private boolean hasSecurityCode;

    /**
     * Packs the three values under the EXTRA_ keys that initData reads back, so renaming a key
     * means changing both places.
     */
    public static Bundle toBundle(boolean hasSecurityCode, String verifyCode, String verifyToken) {
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_VERIFY_CODE, verifyCode);
        arguments.putString(EXTRA_VERIFY_TOKEN, verifyToken);
        arguments.putBoolean(EXTRA_HAS_SECURITY_CODE, hasSecurityCode);
        return arguments;
    }

    public void setOnCompletedCallback(Runnable onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected void initView(View rootView) {
        loadingDialog = LoadingDialogWrapper.create(getActivity());
        etLevel2Pwd = findViewById(rootView, "xt_et_level2_pwd");
        etLevel2RePwd = findViewById(rootView, "xt_et_level2_repwd");
        View btnConfirm = findViewById(rootView, "xt_tv_set_level2_pwd_confirm");
        ViewHelper.setSingleClick(btnConfirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmModify(view);
            }
        });
    }

    @Override
    protected void initData() {
        // A fragment created without setArguments gets Bundle.EMPTY, so the fields fall back to
        // empty strings and false instead of failing on null.
        final Bundle arguments = getArguments() != null ? getArguments() : Bundle.EMPTY;
        verifyCode = arguments.getString(EXTRA_VERIFY_CODE, "");
        verifyToken = arguments.getString(EXTRA_VERIFY_TOKEN, "");
        hasSecurityCode = arguments.getBoolean(EXTRA_HAS_SECURITY_CODE, false);
    }

    private void confirmModify(final View rootView) {
        // The checks run in order and stop at the first failure with a toast, so the request is
        // sent only when the user is logged in with a token and both fields pass.
        SoftKeyboardHelper.hideSoftInput(rootView);
        final Account account = AccountManager.with().getAccount();
        if (account == null || TextHelper.isEmpty(account.getToken())) {
            ToastHelper.show("请先登录");
            return;
        }
        // Every run of spaces is removed, not only leading and trailing ones: "12 34 56" becomes
        // "123456", which then passes the length check.
        final String pwd = TextHelper.getEditText(etLevel2Pwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(pwd)) {
            ToastHelper.show("请输入安全密码");
            return;
        }
        final String rePwd = TextHelper.getEditText(etLevel2RePwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(rePwd)) {
            ToastHelper.show("请再次输入安全密码");
            return;
        }
        // A length below 6 is rejected, so "12345" fails while "1234567" passes; the equality
        // check that follows compares both inputs after their spaces are removed.
        if (pwd.length() < 6) {
            ToastHelper.show("安全密码必须为6位数字");
            return;
        }
        if (!pwd.equals(rePwd)) {
            ToastHelper.show("两次输入的密码不一直");
            return;
        }
        loadingDialog.show();
        // The login token and mobile come from the stored account, the new password goes in as
        // pay_password, and the SMS code and token come from the arguments.
        final Map<String, String> params = new HashMap<>();
        params.put("token", account.getToken());
        params.put("mobile", account.getMobile());
        params.put("pay_password", pwd);
        params.put("sms_code", verifyCode);
        params.put("tokens", verifyToken);
        ClientRequest.with().post(HostConstants.modPayPasswordNew, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {

            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                // Parses the raw response body into a ResultBody before onSuccess receives it.
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                loadingDialog.dismiss();
                // Code 1 means success: the toast says modified when a password already existed
                // and set otherwise, and then the parent is told. Any other result, including code
                // 1 with no callback registered, shows the server's message instead.
                if (result.getCode() == 1 && onCompletedCallback != null) {
                    ToastHelper.show(hasSecurityCode ? "修改成功" : "设置成功");
                    onCompletedCallback.run();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // A failed request and a cancelled request both show the same network toast and
                // log the exception message.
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
    }

    @Override
    protected String getLayoutResName() {
        // The layout is looked up by this name and must contain the two password fields and the
        // confirm button that initView looks up.
        return "xt_fragment_setting_security_code_2";
    }
}
