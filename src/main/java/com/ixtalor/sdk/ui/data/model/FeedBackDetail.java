/*
 * Builds a ResultBody holding one FeedBackDetail from a JSON response, taking the message, its
 * reply and both timestamps from data.opinion. It reads no time value and uses the
 * ResultBody.create forms that take no time argument. Invalid JSON text causes a JSONException
 * from the constructor.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈详情
 */
public class FeedBackDetail {
    /**
     * The fields are public and also have accessors, so callers may set them either way.
     */
    public String message;
    public String createTime;
    public String replyMessage;
    public String replyCreateTime;

    public static ResultBody<FeedBackDetail> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        if (!object.has("data") || object.optJSONObject("data") == null) {
            return ResultBody.create(code, msg);
        }
        JSONObject data = object.optJSONObject("data");
        // When data has no opinion object, opinion is null and every field falls back to an empty
        // string. For example, {"code":0,"data":{}} still returns a detail with four empty
        // strings.
        JSONObject opinion = data != null ? data.optJSONObject("opinion") : new JSONObject();
        FeedBackDetail detail = new FeedBackDetail();
        detail.setMessage(opinion != null ? opinion.optString("message") : "");
        // The reply keys are lower case with no separators (replymessage, replycreatetime), so
        // they must match the response text exactly.
        detail.setReplyMessage(opinion != null ? opinion.optString("replymessage") : "");
        detail.setCreateTime(opinion != null ? opinion.optString("createtime") : "");
        detail.setReplyCreateTime(opinion != null ? opinion.optString("replycreatetime") : "");
        return ResultBody.create(detail, code, msg);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getReplyMessage() {
        return replyMessage;
    }

    public void setReplyMessage(String replyMessage) {
        this.replyMessage = replyMessage;
    }

    public String getReplyCreateTime() {
        return replyCreateTime;
    }

    public void setReplyCreateTime(String replyCreateTime) {
        this.replyCreateTime = replyCreateTime;
    }

    @Override
    public String toString() {
        return "FeedBackDetBean{" +
                "message='" + message + '\'' +
                ", createtime='" + createTime + '\'' +
                ", replymessage='" + replyMessage + '\'' +
                ", replycreatetime='" + replyCreateTime + '\'' +
                '}';
    }
}
