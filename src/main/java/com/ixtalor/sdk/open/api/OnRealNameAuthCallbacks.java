/*
 * Receives an AuthResult whose code gives the real-name status.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 实名认证结果：code -1 失败，0 未实名（游客），1 已实名，2 已实名但受防沉迷限制
 */
public interface OnRealNameAuthCallbacks extends OnBaseCallbacks {

    void onCallback(AuthResult result);
}
