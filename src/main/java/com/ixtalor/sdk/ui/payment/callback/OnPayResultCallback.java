package com.ixtalor.sdk.ui.payment.callback;

/**
 * 支付结果
 */
public interface OnPayResultCallback {

    /**
     * @param result 1 成功，0 失败
     */
    void onPayResult(int result);
}
