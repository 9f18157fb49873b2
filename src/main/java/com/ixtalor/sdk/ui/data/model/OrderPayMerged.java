/*
 * Holds one payment portion of an order: a pay code, an amount and an optional extend id. It also
 * serialises a map of these portions into a JSON array string. create without an extend id stores
 * "" in its place. toConverter ignores the map keys and writes one object for each value, in the
 * map's iteration order.
 */
package com.ixtalor.sdk.ui.data.model;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class OrderPayMerged {

    /** 支付名称 */
    private String payCode;
    /** 支付金额 */
    private String payAmount;
    /** 小额选项  */
    private String payExtendId;

    public OrderPayMerged() { }

    public OrderPayMerged(String payCode, String payAmount, String payExtendId) {
        this.payCode = payCode;
        this.payAmount = payAmount;
        this.payExtendId = payExtendId;
    }

    /**
     * 创建
     * @param payCode 支付名称
     * @param payAmount 支付金额
     * @return OrderPayMerged
     */
    public static OrderPayMerged create(String payCode, String payAmount) {
        return create(payCode, payAmount, "");
    }


    /**
     * 创建
     * @param payCode 支付名称
     * @param payAmount 支付金额
     * @param payExtendId 小额选项
     * @return OrderPayMerged
     */
    public static OrderPayMerged create(String payCode, String payAmount, String payExtendId) {
        return new OrderPayMerged(payCode, payAmount, payExtendId);
    }

    /**
     * 转换
     * @param hashMap OrderPayMerged
     */
    public static String toConverter(Map<String, OrderPayMerged> hashMap) {
        // A null map yields "", while an empty map yields "[]". Callers can therefore receive two
        // different empty forms.
        if (hashMap == null) return "";
        JSONArray array = new JSONArray();
        // For one value with payCode "a", payAmount "1" and payExtendId "", the result is
        // [{"pay_code":"a","pay_amount":"1","pay_extend_id":""}], apart from key order.
        for (Map.Entry<String, OrderPayMerged> entry: hashMap.entrySet()) {
            OrderPayMerged value = entry.getValue();
            try {
                JSONObject object = new JSONObject();
                object.put("pay_code", value.getPayCode());
                object.put("pay_amount", value.getPayAmount());
                object.put("pay_extend_id", value.getPayExtendId());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return array.toString();
    }

    public String getPayCode() {
        return payCode;
    }

    public void setPayCode(String payCode) {
        this.payCode = payCode;
    }

    public String getPayAmount() {
        return payAmount;
    }

    public void setPayAmount(String payAmount) {
        this.payAmount = payAmount;
    }

    public String getPayExtendId() {
        return payExtendId;
    }

    public void setPayExtendId(String payExtendId) {
        this.payExtendId = payExtendId;
    }
}
