/*
 * Gives SmartRefreshLayout the method names list screens call. setHeader and setFooter pass
 * straight to the refresh header and footer setters. setListener wraps a two-method listener in an
 * OnRefreshLoadMoreListener that drops the layout argument. onFinishFreshAndLoad ends both
 * operations with no delay. setType takes a value and changes nothing.
 */
package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;
import android.util.AttributeSet;

import com.ixtalor.sdk.core.widget.refresh.SmartRefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshFooter;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshHeader;
import com.ixtalor.sdk.core.widget.refresh.api.RefreshLayout;
import com.ixtalor.sdk.core.widget.refresh.listener.OnRefreshLoadMoreListener;

/**
 * 弹性下拉刷新、上拉加载容器，包裹一个列表
 * <p>
 * The pulling itself is done by SmartRefreshLayout; this class gives it the listener form the
 * list screens use.
 */
public class SpringView extends SmartRefreshLayout {

    public enum Type {
        /**
         * 头部、底部随内容一起移动
         */
        FOLLOW
    }

    public interface OnFreshListener {

        void onRefresh();

        void onLoadmore();
    }

    /**
     * Passes null attributes so that all setup lives in the two-argument constructor.
     */
    public SpringView(Context context) {
        this(context, null);
    }

    public SpringView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * FOLLOW is the only type, and the container always moves header and footer with the content.
     */
    public void setType(Type type) {
    }

    public void setHeader(RefreshHeader header) {
        setRefreshHeader(header);
    }

    public void setFooter(RefreshFooter footer) {
        setRefreshFooter(footer);
    }

    /**
     * Each call creates a new wrapper. The listener is only used once a refresh or load starts, so
     * a null listener fails then rather than here.
     */
    public void setListener(final OnFreshListener listener) {
        setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                listener.onLoadmore();
            }
        });
    }

    /**
     * Ends whichever of refresh or load is running, and clears no-more-data.
     */
    public void onFinishFreshAndLoad() {
        // Both calls run even when only one operation is active, so callers need not track which
        // one started.
        finishRefresh(0);
        finishLoadMore(0, true, false);
    }
}
