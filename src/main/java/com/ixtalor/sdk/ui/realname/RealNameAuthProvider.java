/*
 * Runs the real-name flow through three dialogs: a prompt, the editor and a failure notice, and
 * forwards outcomes to one OnRealNameAuthResultCallback. isVisitors, set through the chained
 * setters, picks the dialog texts and decides whether a guest option appears. isOnlineTimeOut is
 * passed unchanged to cancel callbacks. The texts are read when a dialog is built, so the setters
 * should run before the show methods. The prompt's confirm button opens the editor. An editor
 * failure opens the failure notice, whose buttons either reopen the editor or leave as a guest.
 */
package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.ResHelper;
import com.ixtalor.sdk.ui.addiction.AntiAddictionAlertDialog;

public class RealNameAuthProvider implements IRealNameAuthProvider {

    /**
     * 实名认证结果回调
     */
    private OnRealNameAuthResultCallback onRealNameAuthCallback;

    /**
     * 是否是游客模式
     */
    private boolean isVisitors;

    /**
     * 在线时长是否结束了
     */
    private boolean isOnlineTimeOut;

    /**
     * Returns this for chaining, as in setVisitors(true).setOnlineTimeOut(false).
     */
    @Override
    public IRealNameAuthProvider setVisitors(boolean visitors) {
        this.isVisitors = visitors;
        return this;
    }

    @Override
    public IRealNameAuthProvider setOnlineTimeOut(boolean onlineTimeOut) {
        this.isOnlineTimeOut = onlineTimeOut;
        return this;
    }

    @Override
    public void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback onRealNameAuthCallback) {
        this.onRealNameAuthCallback = onRealNameAuthCallback;
    }

    @Override
    public void showRealNameAuthAlertDialog(Context context) {

        LogHelper.d("弹出实名认证警告弹框");

        //弹框显示内容
        String content = ResHelper.getString(context, isVisitors ? "xt_string_auth_hint_info" : "xt_string_mandatory_auth");

        new AntiAddictionAlertDialog.Builder()
                .setTitle("实名认证")
                .setContent(content)

                .setCancelButtonEnable(isVisitors)
                .setCancelButton("游客", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity obj) {
                        LogHelper.d("实名认证警告弹框——>以游客身份进入");
                        // Finishes the Activity the builder hands to the button. The first
                        // argument, true, marks a cancel from this prompt, whereas the failure
                        // notice passes false.
                        obj.finish();
                        if (onRealNameAuthCallback != null) {
                            onRealNameAuthCallback.onRealNameAuthCancel(true, isVisitors, isOnlineTimeOut);
                        }
                    }
                })

                .setConfirmButtonEnable(true)
                .setConfirmButton("实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity obj) {
                        LogHelper.d("实名认证警告弹框——>开始认证");
                        // true makes the editor finish this Activity once verification succeeds.
                        showRealNameAuthDialog(obj, true);
                    }
                })
                .show();
    }

    @Override
    public void showRealNameAuthDialog(final Activity activity, final boolean isFinishCurrentActivity) {
        LogHelper.d("弹出实名认证信息编辑弹框");
        final RealNameAddictionEditorDialog dialog = new RealNameAddictionEditorDialog();
        // The callback is attached after showing, which works because the editor reads it only
        // when responses arrive.
        dialog.showDialog(activity.getFragmentManager(), "RealNameAddictionEditorDialog");
        dialog.setOnRealNameAuthResultCallback(new RealNameAddictionEditorDialog.OnRealNameAuthResultCallback() {
            @Override
            public void onAuthSuccess(int realState, String pi, String realName, String idCard) {
                LogHelper.d("实名认证编辑弹框——>认证完成");
                dialog.dismissAllowingStateLoss();
                if (isFinishCurrentActivity) {
                    // Finishes the Activity this method was given, such as the prompt's host when
                    // opened from a button.
                    activity.finish();
                }
                if (onRealNameAuthCallback != null) {
                    onRealNameAuthCallback.onRealNameAuthCompleted(realState, pi, realName, idCard);
                }
            }

            @Override
            public void showAntiAddictionAlertDialog() {
                LogHelper.d("实名认证编辑弹框——>玩家不满足条件，弹出防沉迷弹框");
                if (onRealNameAuthCallback != null) {
                    // Nothing is finished here. The editor dismisses itself, but the Activity
                    // stays open for the caller's anti-addiction dialog.
                    onRealNameAuthCallback.showAntiAddictionAlertDialog();
                }
            }

            @Override
            public void onAuthFailure() {
                LogHelper.d("实名认证编辑弹框——>认证失败");
                // The failure notice is built on the same Activity that opened the editor.
                showRealNameAuthFailureDialog(activity);
            }
        });
    }

    @Override
    public void showRealNameAuthFailureDialog(Context context) {
        LogHelper.d("弹出防沉迷警告弹框");

        //弹框标题
        String title = isVisitors ? "认证失败,未实名玩家可选择游客模式进行试玩" : "认证失败";
        //弹框显示内容
        String content = ResHelper.getString(context, isVisitors ? "xt_string_auth_failure_content" : "xt_string_auth_failure_content_1");

        new AntiAddictionAlertDialog.Builder()
                .setTitle(title)
                .setContent(content)
                .setCancelButtonEnable(isVisitors)
                .setCancelButton("返回", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity obj) {
                        LogHelper.d("防沉迷警告弹框——>返回实名认证");
                        showRealNameAuthDialog(obj, true);
                    }
                })

                .setConfirmButtonEnable(true)
                .setConfirmButton(isVisitors ? "游客" : "实名认证", new Callback.Callable<Activity>() {
                    @Override
                    public void call(Activity obj) {

                        if (isVisitors) {
                            LogHelper.d("防沉迷警告弹框——>进入游客模式");
                            obj.finish();
                            if (onRealNameAuthCallback != null) {
                                // false marks a cancel from the failure notice rather than the
                                // prompt. visitors is true because this branch runs only in
                                // visitor mode.
                                onRealNameAuthCallback.onRealNameAuthCancel(false, true, isOnlineTimeOut);
                            }
                        } else {
                            LogHelper.d("防沉迷警告弹框——>实名认证");
                            showRealNameAuthDialog(obj, true);
                        }
                    }
                })
                .show();
    }
}
