/*
 * Adds nothing to RefreshViewFooter; it only exposes its single-argument Context constructor under
 * this name.
 */
package com.ixtalor.sdk.core.widget.spring;

import android.content.Context;

import com.ixtalor.sdk.core.widget.refresh.RefreshViewFooter;

/**
 * SpringView的上拉底部：提示文字，加载时显示加载圈
 */
public class SimpleFooter extends RefreshViewFooter {

    public SimpleFooter(Context context) {
        super(context);
    }
}
