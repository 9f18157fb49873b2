/*
 * Adds nothing to RefreshViewHeader; it only exposes its single-argument Context constructor under
 * this name.
 */
package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;

import com.ixtalor.sdk.core.widget.refresh.RefreshViewHeader;

/**
 * SpringView的下拉头部：箭头和提示，刷新时显示加载圈
 */
public class SimpleHeader extends RefreshViewHeader {

    public SimpleHeader(Context context) {
        super(context);
    }
}
