/*
 * A FrameLayout that hosts a floating window's content and passes its events to callbacks set by
 * the owner. The first layout pass that finds a layout callback runs it once. Touch events seen at
 * the intercept step and at the touch step both go to the touch callback, and configuration
 * changes go to their own callback. Whether touches are intercepted and consumed follows the
 * attached window's isDrag, with the FrameLayout default used when no window is set.
 */
package com.ixtalor.sdk.core.window;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 悬浮窗的父布局，转发布局完成、触摸和配置变化的回调。
 */
public class FloatWindowParentLayout extends FrameLayout {

    /**
     * Read on every touch dispatch to decide interception; null means default FrameLayout
     * behaviour.
     */
    private FloatWindow window;
    private Runnable onLayoutChangedCallback;
    private OnConfigurationChangedCallback onConfigurationChangedCallback;
    private OnTouchEventCallback onTouchEventCallback;

    private boolean isCreated;

    public FloatWindowParentLayout(Context context) {
        this(context, null);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public FloatWindowParentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public FloatWindowParentLayout setWindow(FloatWindow window) {
        this.window = window;
        invalidate();
        return this;
    }

    public void setOnLayoutChangedCallback(Runnable callback) {
        onLayoutChangedCallback = callback;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // isCreated is set only after the callback runs, so layouts before a callback is set do
        // not use up the one-time call, and no later layout runs it again, even if a new callback
        // is set.
        if (!isCreated) {
            if (onLayoutChangedCallback != null) {
                onLayoutChangedCallback.run();
                isCreated = true;
            }
        }
    }

    public void setOnTouchCallbacks(OnTouchEventCallback callback) {
        onTouchEventCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        // One event can reach the callback twice: once here, and again in onTouchEvent if this
        // layout intercepts it or no child consumes it.
        if (ev != null && onTouchEventCallback != null) {
            onTouchEventCallback.onTouch(this, ev);
        }
        // While dragging, this returns true and takes the gesture away from the child views, so a
        // drag that starts on a button moves the window.
        return window != null ? window.isDrag() : super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        if (ev != null && onTouchEventCallback != null) {
            onTouchEventCallback.onTouch(this, ev);
        }
        // Under Android dispatch, returning false for a down event stops later events of that
        // gesture from arriving here.
        return window != null ? window.isDrag() : super.onTouchEvent(ev);
    }

    public void setOnConfigurationChangedCallback(OnConfigurationChangedCallback callback) {
        onConfigurationChangedCallback = callback;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {

        if (onConfigurationChangedCallback != null) {
            onConfigurationChangedCallback.onChanged(this, newConfig);
        }
    }


    public interface OnConfigurationChangedCallback {
        void onChanged(View view, Configuration newConfig);
    }

    public interface OnTouchEventCallback {
        void onTouch(View view, MotionEvent ev);
    }
}
