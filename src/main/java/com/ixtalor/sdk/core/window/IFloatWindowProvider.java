/*
 * Handle to a floating window: create it, show or hide it, remove it with an optional completion
 * action, and attach callbacks for its creation and drag touches.
 */
package com.ixtalor.sdk.core.window;

import com.ixtalor.sdk.core.window.callback.OnFloatWindowCallback;
import com.ixtalor.sdk.core.window.callback.OnFloatWindowTouchEventCallback;

/**
 * 悬浮窗对外的操作接口，由Builder.build()返回
 */
public interface IFloatWindowProvider {

    /**
     * Returns an IFloatWindowProvider, which allows chained calls.
     */
    IFloatWindowProvider create();

    boolean isShowing();

    void setVisible(boolean show);

    void remove();

    /**
     * @param onCallback 移除完成后执行，可为null
     */
    void remove(Runnable onCallback);

    void setOnCallback(OnFloatWindowCallback onFloatWindowCallback);

    void setOnTouchEventCallback(OnFloatWindowTouchEventCallback onFloatWindowTouchEventCallback);
}
