/*
 * Serializes any object to a JSON string using one shared Gson instance with default settings.
 */
package com.weltania.android.utils;

import com.google.gson.Gson;

/**
 * Beans to JSON (Gson), for the logs.
 */
public class BRJson {

    private static final Gson gson = new Gson();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }
}
