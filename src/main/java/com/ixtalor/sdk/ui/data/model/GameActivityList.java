/*
 * Parses a gift-list response into GameActivityList items and makes each item Parcelable. format
 * reads code and msg from the top level, then maps every element of data.giftList to a new item.
 * Along the way it turns snake_case JSON keys such as game_id and bt_type_id into the matching
 * camelCase setters. It reads no time value and uses the ResultBody.create forms that take no time
 * argument. The Parcel constructor and writeToParcel must list the thirteen fields in the same
 * order and with the same int or string type.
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
 * 游戏活动列表model
 */
public class GameActivityList implements Parcelable {
    /**
     * There are thirteen fields, four ints and nine strings, and this set and order define the
     * Parcel layout.
     */
    private String identification;
    private int gameId;
    private String title;
    private int id;
    private String cover;
    private String introduce;
    private String label;
    private int btTypeId;
    private int pidType;
    private String gameName;
    private String icon;
    private String keyTag;
    private String tag;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A mismatch shifts every
     * later value, and reading an int where a string was written misreads the rest of the item.
     */
    protected GameActivityList(Parcel in) {
        this.identification = in.readString();
        this.gameId = in.readInt();
        this.title = in.readString();
        this.id = in.readInt();
        this.cover = in.readString();
        this.introduce = in.readString();
        this.label = in.readString();
        this.btTypeId = in.readInt();
        this.pidType = in.readInt();
        this.gameName = in.readString();
        this.icon = in.readString();
        this.keyTag = in.readString();
        this.tag = in.readString();
    }

    public static final Creator<GameActivityList> CREATOR = new Creator<GameActivityList>() {
        @Override
        public GameActivityList createFromParcel(Parcel in) {
            return new GameActivityList(in);
        }

        @Override
        public GameActivityList[] newArray(int size) {
            return new GameActivityList[size];
        }
    };

    public static ResultBody<List<GameActivityList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // Returns a result with only the status values when data is missing or not an object. Past
        // this check, data is known to be an object, so the next line uses it directly.
        if (!object.has("data") || object.optJSONObject("data") == null) {
            return ResultBody.create(code, msg);
        }

        // If giftList is absent or not an array, optJSONArray returns null and the loop bound is
        // 0, which gives an empty list. For example, {"code":0,"data":{}} yields code 0 with no
        // items.
        JSONArray giftList = object.optJSONObject("data").optJSONArray("giftList");
        List<GameActivityList> gameActivityLists = new ArrayList<>();
        for (int i = 0; i < (giftList != null ? giftList.length() : 0); i++) {
            JSONObject obj = giftList.optJSONObject(i);
            GameActivityList activityListBean = new GameActivityList();
            activityListBean.setIdentification(obj.optString("identification"));
            // Numeric keys such as game_id fall back to 0 when they are missing or not numeric,
            // and string keys fall back to an empty string.
            activityListBean.setGameId(obj.optInt("game_id"));
            activityListBean.setTitle(obj.optString("title"));
            activityListBean.setId(obj.optInt("id"));
            activityListBean.setCover(obj.optString("cover"));
            activityListBean.setIntroduce(obj.optString("introduce"));
            activityListBean.setLabel(obj.optString("label"));
            activityListBean.setBtTypeId(obj.optInt("bt_type_id"));
            activityListBean.setPidType(obj.optInt("pid_type"));
            activityListBean.setGameName(obj.optString("game_name"));
            activityListBean.setIcon(obj.optString("icon"));
            activityListBean.setKeyTag(obj.optString("key_tag"));
            activityListBean.setTag(obj.optString("tag"));
            gameActivityLists.add(activityListBean);
        }

        // The list keeps the order of the array, with one item per element.
        return ResultBody.create(gameActivityLists, code, msg);
    }


    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBtTypeId() {
        return btTypeId;
    }

    public void setBtTypeId(int btTypeId) {
        this.btTypeId = btTypeId;
    }

    public int getPidType() {
        return pidType;
    }

    public void setPidType(int pidType) {
        this.pidType = pidType;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getKeyTag() {
        return keyTag;
    }

    public void setKeyTag(String keyTag) {
        this.keyTag = keyTag;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * The public no-arg constructor is used by format, and it also lets any caller create an empty
     * item.
     */
    public GameActivityList() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.identification);
        dest.writeInt(this.gameId);
        dest.writeString(this.title);
        dest.writeInt(this.id);
        dest.writeString(this.cover);
        dest.writeString(this.introduce);
        dest.writeString(this.label);
        dest.writeInt(this.btTypeId);
        dest.writeInt(this.pidType);
        dest.writeString(this.gameName);
        dest.writeString(this.icon);
        dest.writeString(this.keyTag);
        dest.writeString(this.tag);
    }

}
