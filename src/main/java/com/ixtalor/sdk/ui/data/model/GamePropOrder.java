/*
 * Parses the reply for a prop purchase order into an order number, game icon, amount, discount
 * used, available balance, an app discount record and two lists of payment methods. format builds
 * the object through its setters and returns it in a ResultBody with the reply's code, message and
 * time. Unlike the other fields, balance and app_discount are read with throwing getters. A data
 * object that lacks either key therefore fails with JSONException instead of yielding defaults.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class GamePropOrder {

    /**
     * Built from data.app_discount. format sets it on every order it returns, because it throws
     * before returning if that object is missing.
     */
    private AppDiscount appDiscount;
    private String gameIcon;
    private String orderNumber;
    /** 订单金额 */
    private String money;
    /** 使用的优惠金额 */
    private String welfare;
    /** 可用的余额 */
    private String balance;
    /**
     * Payment methods read from data.payList, in the order the server sent them.
     */
    private List<PayMethodOptions.PayList> payList;
    /**
     * Payment methods read from data.payListExtend, kept apart from payList but mapped with the
     * same fields into the same PayList type.
     */
    private List<PayMethodOptions.PayList> payListExtend;

    /**
     * The top-level time (0 when absent) goes to ResultBody on both return paths, including the
     * early one.
     */
    public static ResultBody<GamePropOrder> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        long time = jsonObject.optLong("time");
        // With no object under data, the result has no order but still carries code, msg and time.
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) return ResultBody.create(code, msg, time);
        JSONObject data = jsonObject.optJSONObject("data");
        GamePropOrder order = new GamePropOrder();
        order.setGameIcon(data.optString("game_icon"));
        order.setOrderNumber(data.optString("ordernumber"));
        order.setMoney(data.optString("money"));
        order.setWelfare(data.optString("welfare"));
        // getString throws JSONException when balance is absent, so this line aborts the whole
        // parse instead of falling back to a default as the neighbouring fields do.
        order.setBalance(data.getString("balance"));
        // getJSONObject throws when app_discount is absent or is not an object. Inside it,
        // pay_extend_id defaults to 0 and value to "".
        JSONObject appDiscount = data.getJSONObject("app_discount");
        int payExtendId = appDiscount.optInt("pay_extend_id");
        String value = appDiscount.optString("value");
        order.setAppDiscount(new AppDiscount(payExtendId, value));
        List<PayMethodOptions.PayList> payLists = new ArrayList<>();
        // optJSONArray returns null when "payList" is absent, and the loop then adds no entries.
        // The same applies to "payListExtend" below.
        JSONArray payList = data.optJSONArray("payList");
        for (int i = 0; payList != null && i < payList.length(); i++) {
            // getJSONObject throws when an element is not an object, and that fails the whole
            // parse. A missing pay_status reads as false, and missing strings read as "".
            JSONObject object = payList.getJSONObject(i);
            PayMethodOptions.PayList payer = new PayMethodOptions.PayList();
            payer.setPayCode(object.optString("pay_code"));
            payer.setPayCodeName(object.optString("pay_code_name"));
            payer.setPayStatus(object.optBoolean("pay_status"));
            payer.setIcon(object.optString("icon"));
            payLists.add(payer);
        }
        order.setPayList(payLists);

        // Once format gets here, both payList and payListExtend are set to lists, even if those
        // lists are empty.
        List<PayMethodOptions.PayList> payListExtends = new ArrayList<>();
        JSONArray payListExtend = data.optJSONArray("payListExtend");
        for (int i = 0; payListExtend != null && i < payListExtend.length(); i++) {
            JSONObject object = payListExtend.getJSONObject(i);
            PayMethodOptions.PayList payer = new PayMethodOptions.PayList();
            payer.setPayCode(object.optString("pay_code"));
            payer.setPayCodeName(object.optString("pay_code_name"));
            payer.setPayStatus(object.optBoolean("pay_status"));
            payer.setIcon(object.optString("icon"));
            payListExtends.add(payer);
        }
        order.setPayListExtend(payListExtends);
        return ResultBody.create(order, code, msg, time);
    }

    public AppDiscount getAppDiscount() {
        return appDiscount;
    }

    public void setAppDiscount(AppDiscount appDiscount) {
        this.appDiscount = appDiscount;
    }

    public String getGameIcon() {
        return gameIcon;
    }

    public void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public List<PayMethodOptions.PayList> getPayList() {
        return payList;
    }

    public void setPayList(List<PayMethodOptions.PayList> payList) {
        this.payList = payList;
    }

    public List<PayMethodOptions.PayList> getPayListExtend() {
        return payListExtend;
    }

    public void setPayListExtend(List<PayMethodOptions.PayList> payListExtend) {
        this.payListExtend = payListExtend;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    @Override
    public String toString() {
        return "{" +
                "appDiscount=" + appDiscount.toString() +
                ", gameIcon='" + gameIcon + '\'' +
                ", orderNumber='" + orderNumber + '\'' +
                ", money='" + money + '\'' +
                ", welfare='" + welfare + '\'' +
                ", balance='" + balance + '\'' +
                ", payList=" + payList +
                ", payListExtend=" + payListExtend +
                '}';
    }

    /**
     * Holds the pay_extend_id and value pair read from app_discount. payExtendId is 0 and value is
     * "" when the keys are absent.
     */
    public static class AppDiscount {
        private int payExtendId;
        private String value;

        public AppDiscount(int payExtendId, String value) {
            this.payExtendId = payExtendId;
            this.value = value;
        }

        public int getPayExtendId() {
            return payExtendId;
        }

        public void setPayExtendId(int payExtendId) {
            this.payExtendId = payExtendId;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return "{" +
                    "payExtendId=" + payExtendId +
                    ", value='" + value + '\'' +
                    '}';
        }
    }
}
