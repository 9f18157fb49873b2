/*
 * Passed to register to learn whether setup succeeded, with a reason otherwise.
 */
package com.ixtalor.sdk.open.api;

/**
 * SDK初始化结果
 */
public interface OnInitCallbacks extends OnBaseCallbacks {

    void onInitSuccess();

    void onInitFailure(String msg);
}
