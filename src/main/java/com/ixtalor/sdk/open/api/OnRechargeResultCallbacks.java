package com.ixtalor.sdk.open.api;

/**
 * 充值结果
 */
public interface OnRechargeResultCallbacks extends OnBaseCallbacks {

    /**
     * @param code 1 支付成功，0 失败或放弃
     */
    void onResult(int code);
}
