/*
 * Parses one notice reply into a NoticeDetail, reading title, content, description, type and
 * creation time from data.article. It returns them in a ResultBody with the reply's code and
 * message, and only format fills the fields, through the setters.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class NoticeDetail {

    /** 标题 */
    private String title;
    /** 内容 */
    private String content;
    private String description;
    private int type;
    private String createTime;

    /**
     * Throws JSONException only when json does not parse as an object; every later read uses an
     * opt method.
     */
    public static ResultBody<NoticeDetail> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        // Without an object under data, the result carries code and message but no NoticeDetail.
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = jsonObject.optJSONObject("data");
        // If data has no article object, article is null and every field falls back to "" or 0. A
        // blank NoticeDetail is still returned in that case, rather than none.
        JSONObject article = data != null ? data.optJSONObject("article") : new JSONObject();
        NoticeDetail detail = new NoticeDetail();
        detail.setTitle(article != null ? article.optString("title") : "");
        detail.setContent(article != null ? article.optString("content") : "");
        detail.setDescription(article != null ? article.optString("description") : "");
        detail.setType(article != null ? article.optInt("type") : 0);
        // The server key is createtime, all in lower case.
        detail.setCreateTime(article != null ? article.optString("createtime") : "");
        return ResultBody.create(detail, code, msg);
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
