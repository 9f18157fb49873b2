/*
 * Receives the AuthResult after a secondary-account switch attempt.
 */
package com.ixtalor.sdk.open.api;

import com.ixtalor.sdk.open.data.AuthResult;

/**
 * 小号切换结果：code 2 切换成功，-2 失败
 */
public interface OnSecondAccountSwitchCallbacks extends OnBaseCallbacks {

    void onResult(AuthResult result);
}
