/*
 * Parses the server's discount-summary reply into six counters (gifts, gifts claimed, activities,
 * trading, coupons, coupons obtained) and wraps them in a ResultBody with the reply's code and
 * message. format is the only entry point, and it fills a fresh instance through the setters.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class GameDiscountCount {

    /** 优惠礼包总数 */
    private int giftTotal;
    /** 已领取礼包 */
    private int giftAlreadyTotal;
    /** 优惠活动总数 */
    private int activityTotal;
    /** 交易平台总数 */
    private int tradingTotal;
    /** 优惠券总数 */
    private int couponTotal;
    /** 已获得优惠券 */
    private int couponAlreadyTotal;

    /**
     * Reads the top-level "code" and "msg" first, so they reach the caller even when there is no
     * payload. It throws JSONException only when json does not parse as an object, because every
     * later read uses an opt method.
     */
    public static ResultBody<GameDiscountCount> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        // When the "data" key is missing, or its value is not an object (an array or JSON null,
        // for example), the result carries code and message but no GameDiscountCount.
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = jsonObject.optJSONObject("data");
        GameDiscountCount discount = new GameDiscountCount();
        // optInt gives 0 for an absent counter, so a data object of {"gift_total":5} yields
        // giftTotal 5 and 0 for the other five counts.
        discount.setGiftTotal(data != null ? data.optInt("gift_total") : 0);
        discount.setGiftAlreadyTotal(data != null ? data.optInt("gift_already_total") : 0);
        discount.setActivityTotal(data != null ? data.optInt("activity_total") : 0);
        discount.setTradingTotal(data != null ? data.optInt("trading_total") : 0);
        discount.setCouponTotal(data != null ? data.optInt("coupon_total") : 0);
        discount.setCouponAlreadyTotal(data != null ? data.optInt("coupon_already_total") : 0);
        return ResultBody.create(discount, code, msg);
    }

    public int getGiftTotal() {
        return giftTotal;
    }

    public void setGiftTotal(int giftTotal) {
        this.giftTotal = giftTotal;
    }

    public int getGiftAlreadyTotal() {
        return giftAlreadyTotal;
    }

    public void setGiftAlreadyTotal(int giftAlreadyTotal) {
        this.giftAlreadyTotal = giftAlreadyTotal;
    }

    public int getActivityTotal() {
        return activityTotal;
    }

    public void setActivityTotal(int activityTotal) {
        this.activityTotal = activityTotal;
    }

    public int getTradingTotal() {
        return tradingTotal;
    }

    public void setTradingTotal(int tradingTotal) {
        this.tradingTotal = tradingTotal;
    }

    public int getCouponTotal() {
        return couponTotal;
    }

    public void setCouponTotal(int couponTotal) {
        this.couponTotal = couponTotal;
    }

    public int getCouponAlreadyTotal() {
        return couponAlreadyTotal;
    }

    public void setCouponAlreadyTotal(int couponAlreadyTotal) {
        this.couponAlreadyTotal = couponAlreadyTotal;
    }
}
