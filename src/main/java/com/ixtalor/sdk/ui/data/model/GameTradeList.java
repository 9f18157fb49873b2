/*
 * Parses a trade-market listing response into a total and a list of read-only items. Each item
 * copies its id, order number, game, server, description, amounts and icon from one JSON object.
 * All amounts stay as strings exactly as sent.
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
 * 交易市场商品
 */
public class GameTradeList {

    private int id;
    private String orderNumber;
    private String gameName;
    /** 区服 */
    private String gameServer;
    /** 简述 */
    private String features;
    /** 累计消费 */
    private String payAmount;
    /** 售价 */
    private String price;
    private String icon;

    /**
     * 返回 总数 与 列表；data：total, list[]：id, ordernumber, game_name, game_server, features, pay_amount, price, icon
     */
    public static ResultBody<Pair<Integer, List<GameTradeList>>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // Absent or non-object data returns a result with null data, not an empty Pair.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = object.optJSONObject("data");
        JSONArray list = data.optJSONArray("list");
        List<GameTradeList> trades = new ArrayList<>();
        // A missing list gives an empty list, and total is read on its own from data. For example,
        // a total of 40 may arrive alongside a list of 10.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject item = list.optJSONObject(i);
            GameTradeList trade = new GameTradeList();
            trade.id = item.optInt("id");
            // Server keys mix styles: ordernumber has no underscore, while game_name and
            // game_server use one. Each key must match the response exactly, or optString leaves
            // the field empty.
            trade.orderNumber = item.optString("ordernumber");
            trade.gameName = item.optString("game_name");
            trade.gameServer = item.optString("game_server");
            trade.features = item.optString("features");
            // pay_amount and price are kept as text, so any arithmetic or sorting by price needs
            // parsing by the caller.
            trade.payAmount = item.optString("pay_amount");
            trade.price = item.optString("price");
            trade.icon = item.optString("icon");
            trades.add(trade);
        }
        return ResultBody.create(Pair.create(data.optInt("total"), trades), code, msg);
    }

    public int getId() {
        return id;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getGameName() {
        return gameName;
    }

    public String getGameServer() {
        return gameServer;
    }

    public String getFeatures() {
        return features;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public String getPrice() {
        return price;
    }

    public String getIcon() {
        return icon;
    }
}
