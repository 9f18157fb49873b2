package com.ixtalor.sdk.core.widget.refresh.constant;

/**
 * 头部、底部的移动方式
 */
public enum SpinnerStyle {
    /**
     * 随内容一起平移
     */
    Translate
}
