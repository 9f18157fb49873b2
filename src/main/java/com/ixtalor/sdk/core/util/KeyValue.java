/*
 * Holds one key with a value of any type; both fields are final and set once in the constructor.
 */
package com.ixtalor.sdk.core.util;

/**
 * 键值对：数据库的列=值，或请求参数
 */
public class KeyValue {

    public final String key;
    public final Object value;

    public KeyValue(String key, Object value) {
        this.key = key;
        this.value = value;
    }
}
