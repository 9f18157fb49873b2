package com.ixtalor.sdk.open.api;

/**
 * 所有可注册回调的标记接口，CoreDispatcher.register 按类型分发
 */
public interface OnBaseCallbacks {
}
