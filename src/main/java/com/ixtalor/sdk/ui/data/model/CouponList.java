/*
 * Parses a coupon-list response into CouponList items wrapped in a ResultBody, copying each field
 * as a string. Instances are built only by format and are read-only afterwards.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class CouponList {

    private String name;
    /** 面额 */
    private String amount;
    /** 满多少可用 */
    private String startFee;
    /** 使用范围 */
    private String range;
    /** 过期时间 */
    private String endTime;

    /**
     * data.list[]：name, amount, threshold, range, endtime
     */
    public static ResultBody<List<CouponList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // When data is absent or not an object, the result carries null data along with code and
        // msg. Callers must null-check getData before using the list.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONArray list = object.optJSONObject("data").optJSONArray("list");
        List<CouponList> coupons = new ArrayList<>();
        // A missing list yields an empty list, not null, so "data present but no list" differs
        // from "no data".
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject item = list.optJSONObject(i);
            CouponList coupon = new CouponList();
            coupon.name = item.optString("name");
            coupon.amount = item.optString("amount");
            // The server key threshold is stored in startFee.
            coupon.startFee = item.optString("threshold");
            coupon.range = item.optString("range");
            // The endtime text is kept as-is and is not parsed into a date.
            coupon.endTime = item.optString("endtime");
            coupons.add(coupon);
        }
        return ResultBody.create(coupons, code, msg);
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public String getStartFee() {
        return startFee;
    }

    public String getRange() {
        return range;
    }

    public String getEndTime() {
        return endTime;
    }
}
