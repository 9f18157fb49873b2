/*
 * Reports whether the role upload succeeded, with a failure message otherwise.
 */
package com.ixtalor.sdk.open.api;

/**
 * 角色信息上报结果
 */
public interface OnUserPlayerCharactersCallbacks extends OnBaseCallbacks {

    void onSuccess();

    void onFailure(String msg);
}
