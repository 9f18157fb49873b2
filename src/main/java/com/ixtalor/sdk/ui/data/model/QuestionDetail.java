/*
 * Parses one FAQ detail response into a ResultBody holding a QuestionDetail, along with the code,
 * message and server time. Unlike the list parsers, it carries the top-level time into both the
 * empty and the filled result.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 常见问题详情
 */
public class QuestionDetail {

    private String title;
    private String createTime;
    /** 内容页地址，在 WebView 中打开 */
    private String content;

    /**
     * data：title, createtime, content
     */
    public static ResultBody<QuestionDetail> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // optLong gives 0 when time is absent or not a number, so a zero time means the response
        // had none.
        long time = object.optLong("time");
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg, time);
        JSONObject data = object.optJSONObject("data");
        QuestionDetail detail = new QuestionDetail();
        detail.title = data.optString("title");
        detail.createTime = data.optString("createtime");
        detail.content = data.optString("content");
        return ResultBody.create(detail, code, msg, time);
    }

    public String getTitle() {
        return title;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }
}
