/*
 * Parses a list of notice summaries from data.articleList in a server reply and lets each summary
 * pass between Android components as a Parcelable. format fills each entry through the no-argument
 * constructor and setters, in the server's order, and wraps the list with code, message and time.
 * The Parcel constructor and writeToParcel read and write the same six fields in the same order,
 * so a new field has to be added to both at the same position.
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
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class NoticeList implements Parcelable {

    private String title;
    private String description;
    private int id;
    private int type;
    private String createTime;
    private int isRead;

    public NoticeList() { }

    /**
     * For {"data":{"articleList":[{"id":3,"is_read":1}]}} the result is a one-element list with id
     * 3, isRead 1, type 0 and "" for title, description and createTime.
     */
    public static ResultBody<List<NoticeList>> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // Without an object under data, no list is returned, not even an empty one, although code,
        // msg and time still are.
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) return ResultBody.create(code, msg, time);
        JSONObject data = jsonObject.optJSONObject("data");
        int total = data != null ? data.optInt("total") : 0;
        int readTotal = data != null ? data.optInt("readTotal") : 0;
        JSONArray articleList = data != null ? data.optJSONArray("articleList") : new JSONArray();
        List<NoticeList> lists = new ArrayList<>();
        // A missing articleList gives a loop bound of 0 and so an empty list. getJSONObject throws
        // when an element is not an object.
        for (int i = 0; i < (articleList != null ? articleList.length() : 0); i++) {
            JSONObject object = articleList.getJSONObject(i);
            NoticeList list = new NoticeList();
            list.setTitle(object.optString("title"));
            list.setDescription(object.optString("description"));
            list.setId(object.optInt("id"));
            list.setType(object.optInt("type"));
            list.setCreateTime(object.optString("createtime"));
            list.setIsRead(object.optInt("is_read"));
            lists.add(list);
        }
        return ResultBody.create(lists, code, msg, time);
    }

    /**
     * Reads title, description, id, type, createTime and isRead in exactly the order writeToParcel
     * writes them. Any mismatch would shift every later value into the wrong field.
     */
    protected NoticeList(Parcel in) {
        title = in.readString();
        description = in.readString();
        id = in.readInt();
        type = in.readInt();
        createTime = in.readString();
        isRead = in.readInt();
    }

    /**
     * Lets the Android framework rebuild single NoticeList instances and arrays of them from a
     * Parcel, using the constructor above.
     */
    public static final Creator<NoticeList> CREATOR = new Creator<NoticeList>() {
        @Override
        public NoticeList createFromParcel(Parcel in) {
            return new NoticeList(in);
        }

        @Override
        public NoticeList[] newArray(int size) {
            return new NoticeList[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written to the Parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeInt(id);
        parcel.writeInt(type);
        parcel.writeString(createTime);
        parcel.writeInt(isRead);
    }
}
