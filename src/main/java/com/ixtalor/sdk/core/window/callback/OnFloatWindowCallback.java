package com.ixtalor.sdk.core.window.callback;

import android.view.View;

/**
 * 悬浮窗创建结果
 */
public interface OnFloatWindowCallback {

    /**
     * @param view 悬浮窗的父布局
     */
    void createdResult(View view, boolean isSuccess, String msg);
}
