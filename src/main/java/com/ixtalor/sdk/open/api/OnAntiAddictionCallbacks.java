package com.ixtalor.sdk.open.api;

/**
 * 防沉迷在线时长状态回调
 */
public interface OnAntiAddictionCallbacks extends OnBaseCallbacks {

    /**
     * @param type 服务端返回的在线时长状态，0 表示未超时
     */
    void onCallback(int type);
}
