package com.ixtalor.sdk.core.widget.refresh.api;

/**
 * 刷新容器，作为句柄传给监听和头部、底部的回调
 */
public interface RefreshLayout {
}
