/*
 * Models one question category with an icon string, a type name and an id. format parses
 * data.typeList from a response body into a ResultBody holding a list of these, and carries only
 * code and msg. The class is Parcelable. Its Parcel constructor and writeToParcel share the order
 * icon, typename, id.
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

public class QuestionTypeList implements Parcelable {

    public QuestionTypeList() {
    }

    /**
     * The read order icon, typename, id must stay aligned with writeToParcel.
     */
    protected QuestionTypeList(Parcel in) {
        icon = in.readString();
        typename = in.readString();
        id = in.readInt();
    }

    public static final Creator<QuestionTypeList> CREATOR = new Creator<QuestionTypeList>() {
        @Override
        public QuestionTypeList createFromParcel(Parcel in) {
            return new QuestionTypeList(in);
        }

        @Override
        public QuestionTypeList[] newArray(int size) {
            return new QuestionTypeList[size];
        }
    };

    private String icon;

    private String typename;

    private int id;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTypename() {
        return typename;
    }

    public void setTypename(String typename) {
        this.typename = typename;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns the list variant only when "data" is a JSON object; otherwise only code and msg are
     * returned, with 0 and "" used for missing keys.
     */
    public static ResultBody<List<QuestionTypeList>> format(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        final int code = json.optInt("code");
        final String msg = json.optString("msg");
        if (json.has("data") && json.optJSONObject("data") != null) {
            List<QuestionTypeList> questionTypeList = new ArrayList<>();
            JSONObject data = json.optJSONObject("data");
            JSONArray jsonArray;
            if (data != null) {
                // This is null when typeList is missing or not an array; count then becomes 0 and
                // the list stays empty.
                jsonArray = data.optJSONArray("typeList");
            } else {
                jsonArray = new JSONArray();
            }
            int count = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < count; i++) {
                // An element that is not an object gives null here, and the setter calls below
                // then throw NullPointerException.
                JSONObject item = jsonArray.optJSONObject(i);
                QuestionTypeList dto = new QuestionTypeList();
                // Missing keys fall back to 0 for id and "" for icon and typename.
                dto.setId(item.optInt("id"));
                dto.setIcon(item.optString("icon"));
                dto.setTypename(item.optString("typename"));
                questionTypeList.add(dto);
            }
            return ResultBody.create(questionTypeList, code, msg);
        }
        return ResultBody.create(code, msg);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(icon);
        dest.writeString(typename);
        dest.writeInt(id);
    }
}
