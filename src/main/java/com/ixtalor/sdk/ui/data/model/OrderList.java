/*
 * Parses the recharge order list response into a ResultBody carrying OrderList rows plus the
 * response code and message. format reads the top-level code and msg, then walks data.list and
 * builds one row per element; the getters only read the parsed values back.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值订单
 */
public class OrderList {

    private String orderNumber;
    /** yyyy-MM-dd HH:mm:ss */
    private String createTime;
    private String orderGoodsName;
    /** 0 待支付，1 交易成功，2 交易失败，4 交易关闭 */
    private int status;
    private String orderAmount;

    /**
     * data.list[]：ordernumber, createtime, goods_name, status, orderamount
     */
    public static ResultBody<List<OrderList>> format(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        int code = object.optInt("code");
        String msg = object.optString("msg");
        // When data is missing or not an object, the result is built from code and msg alone,
        // which callers must tell apart from an empty list.
        if (!object.has("data") || object.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONArray list = object.optJSONObject("data").optJSONArray("list");
        List<OrderList> orders = new ArrayList<>();
        // A missing or non-array list counts as length zero, giving an empty list in a normal
        // result rather than an error.
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            // Each element is expected to be an object; optJSONObject returns null otherwise and
            // the field reads below would fail.
            JSONObject item = list.optJSONObject(i);
            OrderList order = new OrderList();
            order.orderNumber = item.optString("ordernumber");
            order.createTime = item.optString("createtime");
            order.orderGoodsName = item.optString("goods_name");
            // optInt yields 0 for a missing or non-numeric status, which reads as awaiting
            // payment.
            order.status = item.optInt("status");
            order.orderAmount = item.optString("orderamount");
            orders.add(order);
        }
        return ResultBody.create(orders, code, msg);
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getOrderGoodsName() {
        return orderGoodsName;
    }

    public int getStatus() {
        return status;
    }

    public String getOrderAmount() {
        return orderAmount;
    }
}
