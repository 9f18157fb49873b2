/*
 * Parses the coupons usable for the current order into a count and a list. Each item has a
 * selected flag that format never sets, so every parsed item starts unselected and the UI then
 * toggles it.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 当前订单可用的优惠券
 */
public class GameRechargeUseCoupon {

    private int id;
    private String name;
    /** 面额 */
    private String amount;
    /** 界面选中状态 */
    private boolean selected;

    /**
     * 返回 可用张数 与 列表；data：total, list[]：id, name, amount
     */
    public static ResultBody<Pair<Integer, List<GameRechargeUseCoupon>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // Absent or non-object data returns a result with null data instead of an empty Pair, so
        // getData must be null-checked.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = object.optJSONObject("data");
        JSONArray list = data.optJSONArray("list");
        List<GameRechargeUseCoupon> coupons = new ArrayList<>();
        // A null list yields an empty list. The count comes from data.total, not from the list
        // size.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject item = list.optJSONObject(i);
            GameRechargeUseCoupon coupon = new GameRechargeUseCoupon();
            coupon.id = item.optInt("id");
            coupon.name = item.optString("name");
            // The amount stays as the server's text with no number parsing, so any decimal
            // formatting is kept.
            coupon.amount = item.optString("amount");
            coupons.add(coupon);
        }
        return ResultBody.create(Pair.create(data.optInt("total"), coupons), code, msg);
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
