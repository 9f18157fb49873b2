/*
 * Header and footer views implement these callbacks so the container can drive them through a
 * pull: they get a kernel handle and heights once measured, then updates while moving, on release,
 * at the start of the animation, at the finish and on each state change. onFinish also returns a
 * delay that holds the container before it springs back.
 */
package com.ixtalor.sdk.core.widget.refresh.api;

import android.view.View;

import com.ixtalor.sdk.core.widget.refresh.constant.RefreshState;
import com.ixtalor.sdk.core.widget.refresh.constant.SpinnerStyle;

/**
 * 头部和底部共有的回调，由刷新容器调用
 */
public interface RefreshComponent {

    View getView();

    SpinnerStyle getSpinnerStyle();

    void setPrimaryColors(int... colors);

    /**
     * 测量完成后调用一次
     */
    void onInitialized(RefreshKernel kernel, int height, int extendHeight);

    /**
     * @param percent 拖动距离与自身高度之比
     */
    void onMoving(boolean isDragging, float percent, int height, int offset, int extendHeight);

    void onReleased(RefreshLayout layout, int height, int extendHeight);

    void onStartAnimator(RefreshLayout layout, int height, int extendHeight);

    /**
     * @return 容器继续回弹前等待的毫秒数
     */
    int onFinish(RefreshLayout layout, boolean success);

    void onHorizontalDrag(float percentX, int offsetX, int offsetMax);

    boolean isSupportHorizontalDrag();

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);
}
