/*
 * Single no-argument notification, carrying no details of the submitted application.
 */
package com.ixtalor.sdk.ui.rebate;

/**
 * 返利申请提交成功
 */
public interface OnRebateApplyResultCallbacks {

    void onRebateApplyResult();
}
