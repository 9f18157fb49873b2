package com.ixtalor.sdk.core.widget.refresh.api;

/**
 * 刷新容器在初始化时交给头部和底部的句柄
 */
public interface RefreshKernel {
}
