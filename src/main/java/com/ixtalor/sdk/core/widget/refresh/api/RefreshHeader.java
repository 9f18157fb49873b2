package com.ixtalor.sdk.core.widget.refresh.api;

/**
 * 下拉刷新的头部
 */
public interface RefreshHeader extends RefreshComponent {
}
