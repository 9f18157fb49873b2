/*
 * None is the idle state; each operation, refresh and load, has five states.
 */
package com.ixtalor.sdk.core.widget.refresh.constant;

/**
 * 刷新容器的状态
 */
public enum RefreshState {
    None,
    PullDownToRefresh, ReleaseToRefresh, RefreshReleased, Refreshing, RefreshFinish,
    PullUpToLoad, ReleaseToLoad, LoadReleased, Loading, LoadFinish
}
