/*
 * A HashMap whose put returns the map itself. It must be created with a first key and value, and a
 * repeated key keeps the last value put.
 */
package com.quatavan.android.utils;

import java.util.HashMap;

/**
 * Request parameters, built by chaining put.
 */
public class YWHashMap extends HashMap<String, Object> {

    public YWHashMap(String key, Object value) {
        put(key, value);
    }

    @Override
    public YWHashMap put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
