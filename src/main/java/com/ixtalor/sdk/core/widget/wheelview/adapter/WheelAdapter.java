/*
 * Gives a wheel its item count, its items by index, and an item's index.
 */
package com.ixtalor.sdk.core.widget.wheelview.adapter;

/**
 * 滚轮的数据源
 *
 * @param <T> 数据类型
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);

    int indexOf(T o);
}
