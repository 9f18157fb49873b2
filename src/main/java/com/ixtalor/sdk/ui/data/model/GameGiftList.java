/*
 * Parses a game gift response into a total count and a list of items, and lets each item pass
 * between components as a Parcelable. format is the only path that fills fields from JSON. The
 * Parcel constructor and writeToParcel copy all eleven fields in one fixed order. giftStatus and
 * key have setters, so an item can be changed after parsing and the change carries through a later
 * parcel.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏礼包
 */
public class GameGiftList implements Parcelable {

    private int id;
    private String icon;
    /** 1 已领取，0 未领取 */
    private int giftStatus;
    private String name;
    private String content;
    /** 礼包码 */
    private String key;
    /** 剩余数量 */
    private int num;
    private String gameName;
    /** 使用说明 */
    private String instructions;
    private String startTime;
    private String endTime;

    public GameGiftList() {
    }

    /**
     * Read order must match writeToParcel.
     */
    protected GameGiftList(Parcel in) {
        id = in.readInt();
        icon = in.readString();
        giftStatus = in.readInt();
        name = in.readString();
        content = in.readString();
        key = in.readString();
        num = in.readInt();
        gameName = in.readString();
        instructions = in.readString();
        startTime = in.readString();
        endTime = in.readString();
    }

    /**
     * Android finds this field by its exact name to rebuild objects from a Parcel, so it must stay
     * public static final and be named CREATOR.
     */
    public static final Creator<GameGiftList> CREATOR = new Creator<GameGiftList>() {
        @Override
        public GameGiftList createFromParcel(Parcel in) {
            return new GameGiftList(in);
        }

        @Override
        public GameGiftList[] newArray(int size) {
            return new GameGiftList[size];
        }
    };

    /**
     * 返回 总数 与 列表；data：total, list[]：id, icon, status, name, content, key, num, gamename,
     * Instructions, starttime, endtime（键名同我的礼包）
     */
    public static ResultBody<Pair<Integer, List<GameGiftList>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // Absent or non-object data returns a result with null data, not a Pair with a zero total.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = object.optJSONObject("data");
        JSONArray list = data.optJSONArray("list");
        List<GameGiftList> gifts = new ArrayList<>();
        // A missing list gives an empty list. total is read separately, so it may differ from the
        // list size, for example a total of 25 with 10 items in the list.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject item = list.optJSONObject(i);
            GameGiftList gift = new GameGiftList();
            gift.id = item.optInt("id");
            gift.icon = item.optString("icon");
            // The JSON key status maps to giftStatus. optInt yields 0, meaning not claimed, when
            // the key is missing.
            gift.giftStatus = item.optInt("status");
            gift.name = item.optString("name");
            gift.content = item.optString("content");
            gift.key = item.optString("key");
            gift.num = item.optInt("num");
            gift.gameName = item.optString("gamename");
            // This key is read with a capital I, unlike the other lowercase keys. A response using
            // lowercase instructions would leave the field empty.
            gift.instructions = item.optString("Instructions");
            gift.startTime = item.optString("starttime");
            gift.endTime = item.optString("endtime");
            gifts.add(gift);
        }
        // A missing total becomes 0 through optInt and is boxed to Integer in the Pair.
        return ResultBody.create(Pair.create(data.optInt("total"), gifts), code, msg);
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public int getGiftStatus() {
        return giftStatus;
    }

    public void setGiftStatus(int giftStatus) {
        this.giftStatus = giftStatus;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getNum() {
        return num;
    }

    public String getGameName() {
        return gameName;
    }

    public String getInstructions() {
        return instructions;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A new field must be written here and read in the Parcel constructor at the same
        // position. Otherwise every later read takes the wrong value or type.
        dest.writeInt(id);
        dest.writeString(icon);
        dest.writeInt(giftStatus);
        dest.writeString(name);
        dest.writeString(content);
        dest.writeString(key);
        dest.writeInt(num);
        dest.writeString(gameName);
        dest.writeString(instructions);
        dest.writeString(startTime);
        dest.writeString(endTime);
    }
}
