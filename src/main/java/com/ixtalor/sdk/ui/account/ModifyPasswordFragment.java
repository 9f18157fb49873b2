/*
 * Screen for changing the password of the logged-in account. confirmModify checks the token and
 * then the three fields in order, stopping at the first problem with a toast. It then posts the
 * old, new and repeated new passwords with the token. A code 1 response ends the session through
 * XTSDKApi's logout, 1001 opens TokenExceedAlertDialog, and any other code shows the server
 * message after a failure prefix.
 */
package com.ixtalor.sdk.ui.account;

import android.view.View;
import android.widget.EditText;

import com.ixtalor.sdk.core.base.BaseFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.core.widget.MaterialToolBar;
import com.ixtalor.sdk.open.XTSDKApi;
import com.ixtalor.sdk.ui.auth.TokenExceedAlertDialog;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class ModifyPasswordFragment extends BaseFragment {

    /**
     * Inputs for the old, new and repeated new passwords; all three are read with space runs
     * removed.
     */
    private EditText xt_old_pwd;
    private EditText xt_new_pwd;
    private EditText xt_re_new_pwd;
    /**
     * Run when the toolbar navigation is tapped; if it is null, that tap does nothing.
     */
    private Runnable onBackCallback;

    public void setOnBackCallback(Runnable onBackCallback) {
        this.onBackCallback = onBackCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_fragment_modify_password";
    }

    @Override
    protected void initView(View rootView) {
        MaterialToolBar toolBar = findViewById(rootView, "modify_password_toolbar");
        toolBar.setTitleSize(16);
        toolBar.setTitleCentered(false);
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onBackCallback != null) {
                    onBackCallback.run();
                }
            }
        });
        xt_old_pwd = findViewById(rootView, "xt_old_pwd");
        xt_new_pwd = findViewById(rootView, "xt_new_pwd");
        xt_re_new_pwd = findViewById(rootView, "xt_re_new_pwd");
        ViewHelper.setSingleClick(findViewById(rootView, "xt_commit_change"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmModify();
            }
        });
    }

    private void confirmModify() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // Only the old password's presence is checked here; whether it is correct is decided by
        // the server.
        final String xt_old_password = TextHelper.getEditText(xt_old_pwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(xt_old_password)) {
            ToastHelper.show("请输入原密码");
            return;
        }
        String xt_new_password = TextHelper.getEditText(xt_new_pwd).replaceAll(" +", "");
        if (TextHelper.isEmpty(xt_new_password)) {
            ToastHelper.show("请输入新密码");
            return;
        }
        // The format rule lives in TextHelper.verifyPassword and applies to the new password only.
        // The repeat is checked solely for equality below.
        if (!TextHelper.verifyPassword(xt_new_password)) {
            ToastHelper.show("新密码格式不正确");
            return;
        }
        String xt_re_new_password = TextHelper.getEditText(xt_re_new_pwd).replaceAll(" +", "");
        // Both values are compared after stripping spaces, so "ab c" and "abc" count as the same.
        // An empty repeat fails, because the new password is already known to be non-empty.
        if (!xt_new_password.equals(xt_re_new_password)) {
            ToastHelper.show("两次输入的新密码不一致");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("old_password", xt_old_password);
        params.put("new_password", xt_new_password);
        params.put("new_again_password", xt_re_new_password);

        ClientRequest.with().post(HostConstants.changePassword, params, new Callback.PrepareCallback<String, ResultBody<?>>() {
            @Override
            public ResultBody<?> prepare(String result) throws Throwable {
                LogHelper.d("修改密码成功:" + result);
                return ResultBody.format(result);
            }

            @Override
            public void onSuccess(ResultBody<?> result) {
                // On success the toast asks the user to log in again and logout is called;
                // onBackCallback is not run on this path.
                if (result.getCode() == 1) {
                    ToastHelper.show("修改密码成功请重新登录");
                    XTSDKApi.with().logout();
                } else if (result.getCode() == 1001) {
                    TokenExceedAlertDialog.show(getActivity());
                } else {
                    ToastHelper.show("修改密码失败:" + result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation show the same generic toast and only log the
                // message, and the form keeps its input.
                ToastHelper.show("网络异常");
                LogHelper.e(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("网络异常");
                LogHelper.e(cex.getMessage());
            }
        });
    }
}
