/*
 * Parses the welfare list response into a ResultBody holding one WelfareList per element of
 * data.list, each with an image address and a title, together with the response code and message.
 * The getters only return what format stored.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 福利
 */
public class WelfareList {

    /** 图片地址 */
    private String image;
    private String title;

    /**
     * data.list[]：image, title
     */
    public static ResultBody<List<WelfareList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // When data is absent or not an object, the result holds only code and msg, unlike the
        // empty list given for a missing list.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONArray list = object.optJSONObject("data").optJSONArray("list");
        List<WelfareList> welfareLists = new ArrayList<>();
        // A missing list gives zero iterations; each present element must be an object for the
        // reads below.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject item = list.optJSONObject(i);
            WelfareList welfare = new WelfareList();
            welfare.image = item.optString("image");
            welfare.title = item.optString("title");
            welfareLists.add(welfare);
        }
        return ResultBody.create(welfareLists, code, msg);
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
