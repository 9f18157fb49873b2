/*
 * Parses the vouchers usable for the current order into a count and a list of id and remaining
 * balance. Each item carries a selected flag that format leaves false, so every parsed item starts
 * unselected until the UI sets it.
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
 * 当前订单可用的代金券
 */
public class GameRechargeUseVoucher {

    private int id;
    /** 剩余金额 */
    private String surplusBalance;
    /** 界面选中状态 */
    private boolean selected;

    /**
     * 返回 可用张数 与 列表；data：total, list[]：id, surplus_balance
     */
    public static ResultBody<Pair<Integer, List<GameRechargeUseVoucher>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // Absent or non-object data returns a result with null data instead of an empty Pair.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = object.optJSONObject("data");
        JSONArray list = data.optJSONArray("list");
        List<GameRechargeUseVoucher> vouchers = new ArrayList<>();
        // A null list yields an empty list. The count is data.total, independent of how many items
        // arrive.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject item = list.optJSONObject(i);
            GameRechargeUseVoucher voucher = new GameRechargeUseVoucher();
            voucher.id = item.optInt("id");
            // The balance is kept as text, so a caller that sums or compares balances must parse
            // it first.
            voucher.surplusBalance = item.optString("surplus_balance");
            vouchers.add(voucher);
        }
        return ResultBody.create(Pair.create(data.optInt("total"), vouchers), code, msg);
    }

    public int getId() {
        return id;
    }

    public String getSurplusBalance() {
        return surplusBalance;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
