/*
 * Receives a login's outcome: the AuthResult, a failure message, or a declined agreement.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 登录结果回调
 */
public interface OnAuthCallbacks extends OnBaseCallbacks {

    void onAuthSuccess(AuthResult result);

    void onAuthFailure(String msg);

    /**
     * 用户拒绝了权限与隐私协议
     */
    void onDeclinePrivacyAgreement();
}
