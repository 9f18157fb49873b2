/*
 * Turns a JSON response text into a ResultBody holding one ActiveDetail. The values code, msg and
 * time come from the top level, and the detail fields come from the nested data object. When data
 * is missing or is not an object, only the status values are passed on and no detail is built.
 * Malformed JSON text makes the JSONObject constructor throw JSONException, which format passes on
 * to its caller.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最新活动详情
 */
public class ActiveDetail {
    private String title; // 标题
    private String content; // 内容
    private String description;  // 摘要
    private int type; // 类型
    private String createTime; // 发布时间

    /**
     * 格式化数据
     */
    public static ResultBody<ActiveDetail> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        // optInt and optLong give 0 and optString gives an empty string when a key is missing, so
        // an absent status value does not throw.
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        if (!object.has("data") || object.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        JSONObject data = object.optJSONObject("data");
        ActiveDetail detail = new ActiveDetail();
        detail.setTitle(data != null ? data.optString("title") : "");
        detail.setContent(data != null ? data.optString("content") : "");
        detail.setDescription(data != null ? data.optString("description") : "");
        detail.setType(data != null ? data.optInt("type") : 0);
        // The JSON key is all lower case (createtime), unlike the field name, and a mismatch goes
        // unnoticed because optString just returns an empty string.
        detail.setCreateTime(data != null ? data.optString("createtime") : "");
        return ResultBody.create(detail, code, msg, time);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
