/*
 * Dialog that lets a logged-in user change the nickname. It shows a live character counter and
 * posts the space-stripped name with the token. On code 1 it stores the server-returned nickname
 * in the local account, hands it to the completion callback and closes. The window is sized as a
 * share of the screen width and resized on resume and on configuration changes.
 */
package com.ixtalor.sdk.ui.account;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.core.util.ViewHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.Account;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改昵称
 *
 */
public class ModifyNickNameDialog extends BaseDialogFragment {

    private EditText etNickname;
    /**
     * Receives the nickname as returned by the server, and only after a successful change.
     */
    private Callback.Callable<String> onCompletedCallback;

    public void setOnCompletedCallback(Callback.Callable<String> onCompletedCallback) {
        this.onCompletedCallback = onCompletedCallback;
    }

    @Override
    protected String getLayoutResName() {
        return "xt_dialog_modify_nickname";
    }

    @Override
    protected void initView(View rootView) {
        // The dialog is not cancelable, so touches outside it do not close it; the key listener
        // below restores closing with the back key.
        setCancelable(false);
        etNickname = findViewById(rootView, "xt_et_nickname");
        final TextView tvCount = findViewById(rootView, "xt_tv_count");
        ViewHelper.setOnAfterTextChangedListener(etNickname, new Callback.Callable<String>() {
            @Override
            public void call(String s) {
                String nickname = s.replaceAll(" +", "");
                // The counter counts characters after all space runs are stripped, so "ab  c"
                // shows "3/8". It only updates this label.
                tvCount.setText(String.format("%s/8", nickname.length()));
            }
        });
        findViewById(rootView, "xt_tv_cancel").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(rootView, "xt_tv_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyNickname();
            }
        });
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {// 物理返回键关闭对话框
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key, so it is not handled again after the
                // dialog is dismissed.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                    return true ;
                }
                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // Sizing is applied here, again in onResume and on every configuration change, so the
        // width follows the current orientation.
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
     * Width is a fraction of the current screen width in dp, converted to pixels: 65% in portrait
     * and 40% otherwise. For example, a 360 dp portrait screen gives (int)(360 * 0.65) = 234 dp,
     * and an 800 dp landscape screen gives 320 dp. Height wraps the content, the background is
     * made transparent and the window is centered. Nothing happens while getDialog or its window
     * is null.
     */
    private void setDialogWindowSize(Configuration config) {
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean isPortrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
            float scale = isPortrait ? 0.65f : 0.40f;
            int width = (int) (config.screenWidthDp * scale);
            window.setLayout(DisplayHelper.dp2px(getActivity(), width), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }

    private void modifyNickname() {
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }
        // Runs of spaces are removed anywhere, so a name made only of spaces counts as empty.
        final String nickname = TextHelper.getEditText(etNickname).replaceAll(" +", "");
        if (TextHelper.isEmpty(nickname)) {
            ToastHelper.show("请输入昵称");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("nickname", nickname);
        // No loading indicator is shown, and the dialog stays open until a code 1 response
        // arrives.
        ClientRequest.with().post(HostConstants.changeNickName, params, new Callback.PrepareCallback<String, ResultBody<Account>>() {
            @Override
            public ResultBody<Account> prepare(String result) throws Throwable {
                return Account.format(result);
            }

            @Override
            public void onSuccess(ResultBody<Account> result) {
                if (result.getCode() == 1) {
                    ToastHelper.show("昵称修改成功");
                    // 修改本地账号的昵称
                    String nickname = result.getData().getNickname();
                    AccountManager.with().modifyAccount(new KeyValue("nickname", nickname));
                    if (onCompletedCallback != null) {
                        onCompletedCallback.call(nickname);
                    }
                    // dismissAllowingStateLoss lets the dialog close even if the response arrives
                    // after the host state was saved.
                    dismissAllowingStateLoss();
                } else {
                    ToastHelper.show(result.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Network errors and cancellation both end with the same failure toast and leave
                // the dialog open for another try.
                ToastHelper.show("昵称修改失败");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                ToastHelper.show("昵称修改失败");
            }
        });
    }
}
