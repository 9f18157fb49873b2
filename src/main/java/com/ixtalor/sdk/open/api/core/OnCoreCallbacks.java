/*
 * Internal callback with a single onStartTask step, registered like the public callbacks.
 */
package com.ixtalor.sdk.open.api.core;

import com.ixtalor.sdk.open.api.OnBaseCallbacks;

/**
 * SDK内部回调：登录与实名流程结束后开始游戏任务
 */
public interface OnCoreCallbacks extends OnBaseCallbacks {

    void onStartTask();
}
