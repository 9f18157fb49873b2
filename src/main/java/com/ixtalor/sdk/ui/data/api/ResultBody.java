/*
 * Immutable wrapper that pairs a parsed payload with the server's code and msg. The factory
 * methods are the only way to build one, and format keeps data as raw text for callers that parse
 * it themselves.
 */
package com.ixtalor.sdk.ui.data.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器返回数据：{"code": int, "msg": string, "data": ..., "time": long}，code 为 1 表示成功
 */
public class ResultBody<T> {

    private final T data;
    private final int code;
    private final String msg;

    private ResultBody(T data, int code, String msg) {
        this.data = data;
        this.code = code;
        this.msg = msg;
    }

    public static <T> ResultBody<T> create(int code, String msg) {
        return new ResultBody<T>(null, code, msg);
    }

    public static <T> ResultBody<T> create(int code, String msg, long time) {
        return new ResultBody<T>(null, code, msg);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg) {
        return new ResultBody<T>(data, code, msg);
    }

    public static <T> ResultBody<T> create(T data, int code, String msg, long time) {
        return new ResultBody<T>(data, code, msg);
    }

    /**
     * 通用格式化，data 按原文字符串保存（缺失时为 ""）
     */
    public static ResultBody<String> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // optInt returns 0 when code is missing or not numeric, so such a response never reads as
        // success. optString turns an object or array under data into its JSON text.
        return create(object.optString("data"), object.optInt("code"), object.optString("msg"));
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
