/*
 * Parses a feedback list response into FeedBackList items and makes each item Parcelable so it can
 * be passed between Android components. format takes code, msg and time from the top level and
 * maps each element of data.opinionList to one item through the private constructor and the
 * setters. The Parcel constructor and writeToParcel share one field order: id, message,
 * createtime, is_read, status. Any change to one must be made in the other too, or values are read
 * into the wrong fields.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈列表
 */
public class FeedBackList implements Parcelable {
    /**
     * The fields are public and named after the JSON keys, and they also have getters and setters.
     */
    public int id;
    public String message;
    public String createtime;
    public int is_read;
    public int status;

    /**
     * Private, so instances come only from format or from a Parcel through CREATOR.
     */
    private FeedBackList() {
    }

    protected FeedBackList(Parcel in) {
        id = in.readInt();
        message = in.readString();
        createtime = in.readString();
        is_read = in.readInt();
        status = in.readInt();
    }

    public static final Creator<FeedBackList> CREATOR = new Creator<FeedBackList>() {
        @Override
        public FeedBackList createFromParcel(Parcel in) {
            return new FeedBackList(in);
        }

        @Override
        public FeedBackList[] newArray(int size) {
            return new FeedBackList[size];
        }
    };

    public static ResultBody<List<FeedBackList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        // A missing or non-object data gives a result with only the status values. A data object
        // without opinionList gives an empty list, since the loop bound is then 0.
        if (!object.has("data") || object.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        JSONObject data = object.optJSONObject("data");
        JSONArray opinionList = data != null ? data.optJSONArray("opinionList") : new JSONArray();
        List<FeedBackList> feedBackBeans = new ArrayList<>();
        for (int i = 0; i < (opinionList != null ? opinionList.length() : 0); i++) {
            // A non-object element makes getJSONObject throw JSONException, and the whole list is
            // lost.
            JSONObject obj = opinionList.getJSONObject(i);
            FeedBackList feedBackBean = new FeedBackList();
            feedBackBean.setId(obj.optInt("id"));
            feedBackBean.setMessage(obj.optString("message"));
            // status and is_read default to 0 when absent, so a stored 0 cannot be told apart from
            // a missing key.
            feedBackBean.setStatus(obj.optInt("status"));
            feedBackBean.setCreatetime(obj.optString("createtime"));
            feedBackBean.setIs_read(obj.optInt("is_read"));
            feedBackBeans.add(feedBackBean);
        }
        return ResultBody.create(feedBackBeans, code, msg, time);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "FeedBackBean{" +
                "id=" + id +
                ", message='" + message + '\'' +
                ", createtime='" + createtime + '\'' +
                ", is_read=" + is_read +
                ", status=" + status +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the same order in which the Parcel constructor reads the fields.
        dest.writeInt(id);
        dest.writeString(message);
        dest.writeString(createtime);
        dest.writeInt(is_read);
        dest.writeInt(status);
    }
}
