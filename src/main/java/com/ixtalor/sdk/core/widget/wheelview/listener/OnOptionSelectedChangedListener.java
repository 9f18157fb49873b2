/*
 * Receives the three selected indices of a linked three-level option picker.
 */
package com.ixtalor.sdk.core.widget.wheelview.listener;

/**
 * 三级选项中任一滚轮变化后的选中下标
 */
public interface OnOptionSelectedChangedListener {

    void onOptionSelectedChanged(int index1, int index2, int index3);
}
