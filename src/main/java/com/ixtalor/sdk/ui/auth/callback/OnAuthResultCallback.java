/*
 * Receives one login tab's outcome: either the signed-in account and method, or a failure code and
 * message.
 */
package com.ixtalor.sdk.ui.auth.callback;

import com.ixtalor.sdk.ui.auth.AuthType;
import com.ixtalor.sdk.ui.data.model.Account;

/**
 * 单个登录标签的登录结果
 */
public interface OnAuthResultCallback {

    void onAuthSuccess(Account account, AuthType authType);

    /**
     * @param code 服务端code，-1 网络异常，-2 保存失败，101 APP授权取消或失败
     */
    void onAuthFailure(int code, String msg);
}
