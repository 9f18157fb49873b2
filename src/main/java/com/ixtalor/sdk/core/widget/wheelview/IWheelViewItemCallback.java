/*
 * Lets a wheel item supply its own display text instead of String.valueOf.
 */
package com.ixtalor.sdk.core.widget.wheelview;

/**
 * 滚轮中一项显示的文字
 */
public interface IWheelViewItemCallback {

    String createWheelPreviewText();
}
