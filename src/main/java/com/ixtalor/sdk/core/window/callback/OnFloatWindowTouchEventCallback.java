/*
 * Receives each touch event together with the floating view while it is being dragged.
 */
package com.ixtalor.sdk.core.window.callback;

import android.view.MotionEvent;
import android.view.View;

/**
 * 悬浮窗拖动时的触摸事件
 */
public interface OnFloatWindowTouchEventCallback {

    void onTouchEventChanged(View view, MotionEvent event);
}
