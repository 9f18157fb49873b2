/*
 * Reports how real-name verification ended, cancelled or completed with the verified values, and
 * asks the host to show the anti-addiction alert.
 */
package com.ixtalor.sdk.ui.realname;

/**
 * 实名认证流程的结果
 */
public interface OnRealNameAuthResultCallback {

    void onRealNameAuthCancel(boolean visitor, boolean isBackground, boolean allOnLine);

    void onRealNameAuthCompleted(int authStatus, String pi, String realName, String idCard);

    void showAntiAddictionAlertDialog();
}
