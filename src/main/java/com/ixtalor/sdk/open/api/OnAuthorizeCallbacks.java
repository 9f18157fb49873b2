/*
 * Told whether the user accepted or refused the requested authorisation.
 */
package com.ixtalor.sdk.open.api;

/**
 * 权限与隐私协议授权结果
 */
public interface OnAuthorizeCallbacks extends OnBaseCallbacks {

    void onGranted();

    void onDenied();
}
