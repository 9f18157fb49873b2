/*
 * Called when a menu tab's badge should be recomputed, such as after a detail page closes.
 */
package com.ixtalor.sdk.ui.menu.callback;

/**
 * 刷新菜单标签的红点
 */
public interface OnMenuRefreshCallback {

    void onMenuRefreshBadge();
}
