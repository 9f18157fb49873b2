/*
 * Receives the online-time poll's results: a status code, and whether the player has verified
 * their identity.
 */
package com.ixtalor.sdk.ui.addiction;

/**
 * 防沉迷轮询服务的结果
 */
public interface OnAntiAddictionWorkerCallback {

    /**
     * @param status 服务端返回的在线时长状态，0 表示未超时
     */
    void onlineTimeState(int status);

    void onAntiAddiction(boolean playerIdentity);
}
