package com.ixtalor.sdk.core.widget.refresh.api;

/**
 * 上拉加载的底部
 */
public interface RefreshFooter extends RefreshComponent {

    /**
     * @return 状态是否真的改变
     */
    boolean setNoMoreData(boolean noMoreData);
}
