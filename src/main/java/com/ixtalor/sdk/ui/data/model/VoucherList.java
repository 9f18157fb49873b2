/*
 * Parses the player's voucher list response into a ResultBody carrying one VoucherList per element
 * of data.list, along with the code and message. Each entry keeps its four values as strings
 * exactly as read, so balances and the end time need parsing before any use.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的代金券
 */
public class VoucherList {

    /** 适用游戏，为空表示全部游戏可用 */
    private String gameName;
    /** 可用余额 */
    private String useBalance;
    /** 面额 */
    private String balance;
    /** 过期时间 */
    private String endTime;

    /**
     * data.list[]：game_name, use_balance, balance, endtime
     */
    public static ResultBody<List<VoucherList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // A missing or non-object data yields a result built from code and msg only, rather than
        // an empty list.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONArray list = object.optJSONObject("data").optJSONArray("list");
        List<VoucherList> vouchers = new ArrayList<>();
        // A missing list counts as length zero, giving an empty list inside a normal result.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            // Each element must be an object; optJSONObject returns null otherwise and the reads
            // below would fail.
            JSONObject item = list.optJSONObject(i);
            VoucherList voucher = new VoucherList();
            voucher.gameName = item.optString("game_name");
            // use_balance and balance are separate keys, the usable remainder and the face value.
            voucher.useBalance = item.optString("use_balance");
            voucher.balance = item.optString("balance");
            voucher.endTime = item.optString("endtime");
            vouchers.add(voucher);
        }
        return ResultBody.create(vouchers, code, msg);
    }

    public String getGameName() {
        return gameName;
    }

    public String getUseBalance() {
        return useBalance;
    }

    public String getBalance() {
        return balance;
    }

    public String getEndTime() {
        return endTime;
    }
}
