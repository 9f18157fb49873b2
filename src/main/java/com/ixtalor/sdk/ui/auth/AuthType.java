/*
 * Lists the login methods that a login tab can report.
 */
package com.ixtalor.sdk.ui.auth;

/**
 * 登录方式。顺序即登录弹框的标签顺序（手机、账号、快速），APP_AUTH 显示在快速登录标签下
 */
public enum AuthType {
    MOBILE, ACCOUNT, QUICK, APP_AUTH
}
