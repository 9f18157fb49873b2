/*
 * Single-method callback that takes one value and returns nothing.
 */
package com.ixtalor.sdk.core.callback;

/**
 * 数据消费回调
 */
public interface OnConsumer<T> {

    void accept(T t);
}
