/*
 * Models one question entry with title, id, content, description and creation time. format turns a
 * response body into a ResultBody holding a list of these, read from data.questionList. The class
 * is Parcelable so lists can be passed between Android components. writeToParcel and the Parcel
 * constructor share one field order.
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

public class QuestionList implements Parcelable {

    private String title;
    private int id;
    private String content;
    private String description;
    private String createTime;

    public QuestionList() {
    }

    /**
     * The field order here (title, id, content, description, createTime) must match writeToParcel
     * exactly.
     */
    protected QuestionList(Parcel in) {
        title = in.readString();
        id = in.readInt();
        content = in.readString();
        description = in.readString();
        createTime = in.readString();
    }

    public static final Creator<QuestionList> CREATOR = new Creator<QuestionList>() {
        @Override
        public QuestionList createFromParcel(Parcel in) {
            return new QuestionList(in);
        }

        @Override
        public QuestionList[] newArray(int size) {
            return new QuestionList[size];
        }
    };

    /**
     * Reads only code and msg, with no time value. A list result is returned only when "data" is a
     * JSON object; for example, {"code":1,"msg":"ok","data":{}} yields an empty list with code 1
     * and msg "ok".
     */
    public static ResultBody<List<QuestionList>> format(String body) throws JSONException {
        JSONObject json = new JSONObject(body);
        int code = json.optInt("code");
        String msg = json.optString("msg");
        if (json.has("data") && json.optJSONObject("data") != null) {
            List<QuestionList> questionList = new ArrayList<>();
            JSONObject data = json.optJSONObject("data");
            // optJSONArray gives null when questionList is missing or not an array, and the length
            // check below turns that into zero iterations.
            JSONArray jsonArray = data == null ? new JSONArray() : data.optJSONArray("questionList");
            int length = jsonArray != null ? jsonArray.length() : 0;
            for (int i = 0; i < length; i++) {
                // optJSONObject yields null for an element that is not an object, and the item
                // calls that follow then throw NullPointerException rather than JSONException.
                JSONObject item = jsonArray.optJSONObject(i);
                QuestionList dto = new QuestionList();
                dto.setId(item.optInt("id"));
                dto.setTitle(item.optString("title"));
                dto.setContent(item.optString("content"));
                dto.setDescription(item.optString("description"));
                // The JSON key is the lowercase "createtime"; if it is missing, the value falls
                // back to "".
                dto.setCreateTime(item.optString("createtime"));
                questionList.add(dto);
            }
            return ResultBody.create(questionList, code, msg);
        }
        return ResultBody.create(code, msg);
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

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(id);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeString(createTime);
    }
}
