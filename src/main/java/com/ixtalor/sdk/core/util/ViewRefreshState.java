/*
 * States a list load can be in, which PagingHelper reads to pick the page.
 */
package com.ixtalor.sdk.core.util;

/**
 * 列表刷新状态
 * <p>
 * Only LoadMore appends the next page; every other state loads the list afresh.
 */
public enum ViewRefreshState {
    Default,
    Refresh,
    LoadMore,
    Append
}
