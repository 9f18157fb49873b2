package com.ixtalor.sdk.open.api;

/**
 * 注销回调
 */
public interface OnLogoutCallbacks extends OnBaseCallbacks {

    /**
     * @param code 1 成功，-1 失败
     */
    void onCallback(int code);
}
