/*
 * Parses a list response into ActiveList items and makes each item Parcelable so it can be passed
 * between Android components. format reads code, msg and time from the top level, then walks
 * data.list and builds one item per array element through the private constructor and the setters.
 * The Parcel constructor and writeToParcel handle the same six fields in the same order, so adding
 * or moving a field means changing both.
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
 * 最新活动数据
 */
public class ActiveList implements Parcelable {

    private String title;
    private String description;
    private int id;
    private int type;
    private String createTime;
    private int isRead;

    /**
     * Private, so items come only from format or from a Parcel through CREATOR.
     */
    private ActiveList() {
    }

    protected ActiveList(Parcel in) {
        title = in.readString();
        description = in.readString();
        id = in.readInt();
        type = in.readInt();
        createTime = in.readString();
        isRead = in.readInt();
    }

    public static final Creator<ActiveList> CREATOR = new Creator<ActiveList>() {
        @Override
        public ActiveList createFromParcel(Parcel in) {
            return new ActiveList(in);
        }

        @Override
        public ActiveList[] newArray(int size) {
            return new ActiveList[size];
        }
    };

    public static ResultBody<List<ActiveList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        long time = object.optLong("time");
        // Without a data object the result carries only the status values. A data object with no
        // list array still gives an empty list, because list is then null and the loop bound
        // becomes 0.
        if (!object.has("data") || object.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        JSONObject data = object.optJSONObject("data");
        JSONArray list = data != null ? data.optJSONArray("list") : new JSONArray();
        List<ActiveList> activeLists = new ArrayList<>();
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            // getJSONObject throws JSONException if an element is not an object, and that ends the
            // whole parse instead of skipping that entry.
            final JSONObject obj = list.getJSONObject(i);
            ActiveList activeList = new ActiveList();
            activeList.setTitle(obj.optString("title"));
            activeList.setDescription(obj.optString("description"));
            activeList.setId(obj.optInt("id"));
            activeList.setType(obj.optInt("type"));
            activeList.setCreateTime(obj.optString("createtime"));
            // is_read is copied as the raw integer, and a missing key becomes 0, as for id and
            // type.
            activeList.setIsRead(obj.optInt("is_read"));
            activeLists.add(activeList);
        }
        return ResultBody.create(activeLists, code, msg, time);
    }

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
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor: title, description, id, type,
        // createTime, isRead.
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(id);
        dest.writeInt(type);
        dest.writeString(createTime);
        dest.writeInt(isRead);
    }


}
