/*
 * Collects a real name and an ID card number, checks them locally, then submits them for real-name
 * verification. submitAuthentication posts to the user endpoint. On a code-1 reply that carries
 * data, it saves the name, ID and returned pi to the account, then makes a second, token-only
 * request for the anti-addiction status. Each response ends in at most one call on the result
 * callback: onAuthSuccess, showAntiAddictionAlertDialog or onAuthFailure. The dialog dismisses
 * itself on every outcome, but stays open after a local validation toast. The window width is
 * recomputed on init, on resume and on configuration change.
 */
package com.ixtalor.sdk.ui.realname;

import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.ixtalor.sdk.core.base.BaseDialogFragment;
import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.DisplayHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.util.ToastHelper;
import com.ixtalor.sdk.ui.data.api.ClientRequest;
import com.ixtalor.sdk.ui.data.api.HostConstants;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 实名认证
 * <p>实名认证编辑弹窗</p>
 */

public class RealNameAddictionEditorDialog extends BaseDialogFragment {


    /**
     * 实名信息输入框
     */
    private TextView etName, etCard;

    /**
     * 实名认证结果回调
     */
    private OnRealNameAuthResultCallback onRealNameAuthResultCallback;


    @Override
    protected String getLayoutResName() {
        return "xt_dialog_real_name_auth_edit";
    }

    @Override
    protected void initView(View root) {

        //姓名输入框
        etName = findViewById(root, "xt_tv_name");

        //身份证输入框
        etCard = findViewById(root, "xt_tv_card");

        //提交认证按钮
        findViewById(root, "xt_tv_confirm_submit").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAuthentication();
            }
        });

        //返回按钮
        findViewById(root, "xt_back").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogHelper.d("实名认证警告弹框——>返回");
                dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void initData() {

        // The size is applied here and again in onResume and onConfigurationChanged.
        setDialogWindowSize(getResources().getConfiguration());

        if (getDialog() != null) {

            // A touch outside the window no longer closes the editor, leaving the back view and a
            // server result as the ways out.
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on every resume so the width follows the current orientation.
        setDialogWindowSize(getResources().getConfiguration());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setDialogWindowSize(newConfig);
    }

    @Override
    protected String dialogStyle() {
        return "XTSDK.ThemeOverlay.Transparent.AlertDialog";
    }


    /**
     * 设置Dialog大小
     *
     * @param newConfig configuration
     */
    private void setDialogWindowSize(Configuration newConfig) {
        // Width is screenWidthDp times 0.7 in portrait and 0.4 in any other orientation, truncated
        // to whole dp and then converted to pixels. Height wraps the content. For example, 400dp
        // portrait gives 280dp and 800dp landscape gives 320dp.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window != null) {
            boolean portrait = newConfig.orientation == Configuration.ORIENTATION_PORTRAIT;
            Number percent = newConfig.screenWidthDp * (portrait ? 0.7f : 0.4f);
            window.setLayout(DisplayHelper.dp2px(getActivity(), percent.intValue()), ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
    }


    /**
     * 提交实名认证
     */
    private void submitAuthentication() {

        // Checked first, so a logged-out user gets a toast and nothing else runs.
        String token = AccountManager.with().getToken();
        if (TextHelper.isEmpty(token)) {
            ToastHelper.show("请先登录");
            return;
        }

        // Removes every run of spaces, including inner ones, so "12 34" becomes "1234". Other
        // whitespace, such as tabs, is kept.
        String realName = etName.getText() != null ? etName.getText().toString().replaceAll(" +", "") : "";
        String idCard = etCard.getText() != null ? etCard.getText().toString().replaceAll(" +", "") : "";

        if (TextHelper.isEmpty(realName)) {
            ToastHelper.show("姓名不能为空！");
            return;
        }

        if (TextHelper.isEmpty(idCard)) {
            ToastHelper.show("身份证号不能为空！");
            return;
        }

        // Only input that passes the format check reaches the network.
        if (!TextHelper.isIdCard(idCard)) {
            ToastHelper.show("请输入正确的证件号码");
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("token", token);
        params.put("idcard", idCard);
        params.put("realname", realName);

        // prepare turns the raw JSON into a ResultBody with the outer code and msg. When a data
        // object is present, the body also carries a pair of real_status and pi, and without one
        // the body has no data. optInt yields 0 for missing fields.
        ClientRequest.with().post(HostConstants.getUserPi, params, new Callback.PrepareCallback<String, ResultBody<Pair<Integer, String>>>() {
            @Override
            public ResultBody<Pair<Integer, String>> prepare(String stringResult) throws Throwable {
                LogHelper.d("实名认证结果：" + (TextHelper.isNotEmpty(stringResult) ? stringResult : ""));
                JSONObject object = new JSONObject(stringResult);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    int realStatus = data.optInt("real_status");
                    String pi = data.optString("pi");
                    return ResultBody.create(Pair.create(realStatus, pi), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Pair<Integer, String>> result) {
                // Code 1 with a data object is success; anything else is reported as a failure.
                if (result.getCode() == 1 && result.getData() != null) {
                    int realState = result.getData().first;
                    String pi = result.getData().second;
                    // The account is updated before the anti-addiction check, so the name, ID and
                    // pi stay saved even if that check later fails.
                    AccountManager.with().modifyAccount(new KeyValue("real_name", realName),
                            new KeyValue("id_card", idCard),
                            new KeyValue("pi", pi));
                    //验证是否达到防沉迷标准
                    checkRealNamePlayerMeetsCriteria(realState, pi, realName, idCard);
                } else {
                    // Reached for any code other than 1, or for code 1 with no data object.
                    setAuthenticationFailure();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setAuthenticationFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                setAuthenticationFailure();
            }
        });

    }


    /**
     * Sends only the token. realState, pi, realName and idCard are only passed through to
     * onAuthSuccess.
     */
    private void checkRealNamePlayerMeetsCriteria(final int realState, final String pi, final String realName, final String idCard) {

        HashMap<String, String> params = new HashMap<>();
        params.put("token", AccountManager.with().getToken());

        ClientRequest.with().post(HostConstants.getUserIndulgeNew, params, new Callback.PrepareCallback<String, ResultBody<Integer>>() {
            @Override
            public ResultBody<Integer> prepare(String stringResult) throws Throwable {
                JSONObject object = new JSONObject(stringResult);
                int code = object.optInt("code");
                String msg = object.optString("msg");
                if (object.has("data") && object.optJSONObject("data") != null) {
                    JSONObject data = object.optJSONObject("data");
                    // The inner data code becomes the body's data and the outer code its status. A
                    // data object without an inner code reads as 0.
                    return ResultBody.create(data.optInt("code"), code, msg);
                }
                return ResultBody.create(code, msg);
            }

            @Override
            public void onSuccess(ResultBody<Integer> result) {
                //返回数据code为0则可以玩，其他有限制，弹出防沉迷提示框
                if (result.getCode() == 1 && result.getData() != null && result.getData() == 0) {
                    if (onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.onAuthSuccess(realState, pi, realName, idCard);
                    }
                } else {
                    if (onRealNameAuthResultCallback != null) {
                        onRealNameAuthResultCallback.showAntiAddictionAlertDialog();
                    }
                }
                // Runs after either branch, so the editor closes whether the player may play or
                // not.
                dismissAllowingStateLoss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                setAuthenticationFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                setAuthenticationFailure();
            }
        });
    }


    /**
     * Shared by both requests' error and cancel paths and by an unsuccessful first reply. It
     * notifies the caller and then always closes the editor.
     */
    private void setAuthenticationFailure() {
        if (onRealNameAuthResultCallback != null) {
            onRealNameAuthResultCallback.onAuthFailure();
        }
        dismissAllowingStateLoss();
    }


    /**
     * Each submission that reaches a server result triggers one of these methods, if a callback is
     * set.
     */
    public interface OnRealNameAuthResultCallback {


        /**
         * 实名认证通过后回调
         *
         * @param realState 实名认证状态码
         * @param pi        实名信息 pi
         * @param realName  真实姓名
         * @param idCard    身份证号码
         */
        void onAuthSuccess(int realState, String pi, String realName, String idCard);


        /**
         * 弹出防沉迷弹框
         */
        void showAntiAddictionAlertDialog();


        /**
         * 认证失败
         */
        void onAuthFailure();
    }


    /**
     * 设置实名认证结果回调
     *
     * @param onRealNameAuthResultCallback 实名认证结果回调
     */
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback onRealNameAuthResultCallback) {
        // The field is read only when a response arrives, so setting it right after showDialog, as
        // the provider does, still works.
        this.onRealNameAuthResultCallback = onRealNameAuthResultCallback;
    }

}
