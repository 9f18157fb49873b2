/*
 * Single no-argument callback registered through setOnExitGameCallbacks.
 */
package com.ixtalor.sdk.open.api;

/**
 * 用户确认退出游戏
 */
public interface OnExitGameCallbacks extends OnBaseCallbacks {

    void onCallback();
}
