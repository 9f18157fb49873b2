/*
 * Generic single-method callback that receives one value of type T.
 */
package com.quatavan.android.event;

/**
 * Delivers one value.
 */
public interface YWValueListener<T> {

    void onValue(T value);
}
