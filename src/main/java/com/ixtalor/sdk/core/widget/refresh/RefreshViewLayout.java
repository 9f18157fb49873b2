/*
 * Refresh layout built with this package's header and footer and with over-scroll drag enabled.
 * Its finish helpers end a refresh or a load-more based on a ViewRefreshState value.
 */
package com.ixtalor.sdk.core.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtalor.sdk.core.util.ViewRefreshState;

/**
 * 下拉刷新、上拉加载
 *
 */

public class RefreshViewLayout extends SmartRefreshLayout {
    public RefreshViewLayout(Context context) {
        this(context, null);
    }

    public RefreshViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 设置下拉组件
        setRefreshHeader(new RefreshViewHeader(context));
        //设置加载更多组件
        setRefreshFooter(new RefreshViewFooter(context));
        setEnableOverScrollDrag(true);
    }

    /**
     * Always passes noMoreData true, so a finished load-more sends the footer into end mode;
     * footer following is then turned off.
     */
    public void finish(ViewRefreshState state) {
        finish(state, true);
        setEnableFooterFollowWhenNoMoreData(false);
    }

    public void finish(ViewRefreshState state, boolean noMoreData) {
        // Any state other than LoadMore, null included, ends the refresh with the value 500.
        if (state != ViewRefreshState.LoadMore) {
            super.finishRefresh(500);
        } else {
            // Passes 500, true and the caller's noMoreData through to finishLoadMore.
            super.finishLoadMore(500, true, noMoreData);
        }
    }
}
