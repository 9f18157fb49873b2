/*
 * Receives the formatted date string each time a time wheel settles.
 */
package com.ixtalor.sdk.core.widget.wheelview.listener;

/**
 * 时间滚轮变化后的时间，格式 yyyy-MM-dd HH:mm:ss
 */
public interface OnTimeSelectedChangedListener {

    void onTimeSelectedChanged(String time);
}
