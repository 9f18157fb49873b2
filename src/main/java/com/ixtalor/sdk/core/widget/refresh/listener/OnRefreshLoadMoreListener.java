/*
 * Two callbacks, each handed the container, fired when a refresh or a load starts.
 */
package com.ixtalor.sdk.core.widget.refresh.listener;

import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;

/**
 * 下拉刷新、上拉加载开始
 */
public interface OnRefreshLoadMoreListener {

    void onRefresh(RefreshLayout refreshLayout);

    void onLoadMore(RefreshLayout refreshLayout);
}
