package com.ixtalor.sdk.ui.realname;

import android.app.Activity;
import android.content.Context;

/**
 * Drives the real-name flow: a prompt, the editor dialog, and a failure prompt. The two setters
 * return the provider for chaining.
 */
public interface IRealNameAuthProvider {

    /**
     * 设置是否是游客模式
     *
     * @param visitors 是否是游客
     */
    IRealNameAuthProvider setVisitors(boolean visitors);

    /**
     * 设置游戏在线时长是否结束
     *
     * @param onlineTimeOut 游戏在线时长是否结束
     */
    IRealNameAuthProvider setOnlineTimeOut(boolean onlineTimeOut);

    /**
     * 设置实名认证结果回调
     *
     * @param onRealNameAuthCallback 实名认证结果回调
     */
    void setOnRealNameAuthResultCallback(OnRealNameAuthResultCallback onRealNameAuthCallback);

    /**
     * 显示实名认证提示框
     *
     * @param context Activity Context
     */
    void showRealNameAuthAlertDialog(Context context);


    /**
     * 弹出实名认证信息编辑框
     *
     * @param activity                Activity
     * @param isFinishCurrentActivity 是否关闭当前Activity
     */
    void showRealNameAuthDialog(Activity activity, boolean isFinishCurrentActivity);


    /**
     * 显示实名认证失败的提示框
     *
     * @param context Activity Context
     */
    void showRealNameAuthFailureDialog(Context context);
}
