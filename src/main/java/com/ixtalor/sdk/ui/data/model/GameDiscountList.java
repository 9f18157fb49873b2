/*
 * Parses a page of discount entries from a server reply, one GameDiscountList for each element of
 * data.list, and pairs that list with the data.is_app_show flag inside a ResultBody that carries
 * the reply's code and message. format creates each entry with the no-argument constructor and
 * fills it through the setters; after that the object only carries values. The getters for the
 * time limit and the end time turn null or empty stored text into "", while toString prints the
 * raw fields.
 */
package com.ixtalor.sdk.ui.data.model;

import android.util.Pair;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class GameDiscountList {

    private int id;
    private String name;
    /** 金额 */
    private String amount;
    private String threshold;
    /** 开始时间 */
    private String beginTime;
    /** 结束时间 */
    private String closeTime;
    /** 状态 */
    private int status;
    /** 剩余库存 */
    private int stock;
    /** 总库存 */
    private int total;
    /** 适用游戏 */
    private String gameIds;
    /** 是否限时领取 */
    private int periodType;
    /** 限时领取时间段 */
    private String period;
    /** 领取期限 */
    private String timeLimit;
    /** 是否已领取 */
    private int isReceive;
    /** 使用期限 */
    private String range;
    /** 过期时间 */
    private String endTime;

    /**
     * The Pair's first value is is_app_show and its second is the parsed list. For
     * {"data":{"is_app_show":true,"list":[{"id":7}]}} the result is (true, [one entry with id 7,
     * every other int 0 and every string ""]). JSONException is thrown only when json does not
     * parse as an object.
     */
    public static ResultBody<Pair<Boolean, List<GameDiscountList>>> format(String json) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        int code = jsonObject.optInt("code");
        String msg = jsonObject.optString("msg");
        // With no object under "data" the caller gets no Pair at all. A reply that lacks data
        // therefore differs from one whose list is empty: the first has no Pair, the second has a
        // Pair holding an empty list.
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) return ResultBody.create(code, msg);
        JSONObject data = jsonObject.optJSONObject("data");
        // Is false when is_app_show is absent.
        boolean isAppShow = data != null && data.optBoolean("is_app_show");
        List<GameDiscountList> discountLists = new ArrayList<>();
        // When "list" is missing or is not an array, optJSONArray returns null. The loop bound
        // then becomes 0, and the Pair holds an empty list.
        JSONArray list = data != null ? data.optJSONArray("list") : new JSONArray();
        for (int i = 0; i < (list != null ? list.length() : 0); i++) {
            JSONObject object = list.optJSONObject(i);
            GameDiscountList discount = new GameDiscountList();
            // Each JSON key maps to one setter, with absent ints read as 0 and absent strings as
            // "". The keys begintime, closetime and endtime have no underscore, unlike game_ids,
            // period_type, time_limit and is_receive, so any key renamed here must match the reply
            // exactly.
            discount.setId(object.optInt("id"));
            discount.setName(object.optString("name"));
            discount.setAmount(object.optString("amount"));
            discount.setThreshold(object.optString("threshold"));
            discount.setBeginTime(object.optString("begintime"));
            discount.setCloseTime(object.optString("closetime"));
            discount.setStatus(object.optInt("status"));
            discount.setStock(object.optInt("stock"));
            discount.setTotal(object.optInt("total"));
            discount.setGameIds(object.optString("game_ids"));
            discount.setPeriodType(object.optInt("period_type"));
            discount.setPeriod(object.optString("period"));
            discount.setTimeLimit(object.optString("time_limit"));
            discount.setIsReceive(object.optInt("is_receive"));
            discount.setRange(object.optString("range"));
            discount.setEndTime(object.optString("endtime"));
            discountLists.add(discount);
        }
        // The list keeps the elements in the order the server sent them.
        return ResultBody.create(Pair.create(isAppShow, discountLists), code, msg);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getThreshold() {
        return threshold;
    }

    public void setThreshold(String threshold) {
        this.threshold = threshold;
    }

    public String getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(String beginTime) {
        this.beginTime = beginTime;
    }

    public String getCloseTime() {
        return closeTime;
    }

    public void setCloseTime(String closeTime) {
        this.closeTime = closeTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStock() {
        return stock;
    }

    public void setStock(int stock) {
        this.stock = stock;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getGameIds() {
        return gameIds;
    }

    public void setGameIds(String gameIds) {
        this.gameIds = gameIds;
    }

    public int getPeriodType() {
        return periodType;
    }

    public void setPeriodType(int periodType) {
        this.periodType = periodType;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    /**
     * Returns "" when the stored text is null or empty, as TextHelper.isNotEmpty judges it. The
     * field itself is left unchanged.
     */
    public String getTimeLimit() {
        return TextHelper.isNotEmpty(timeLimit) ? timeLimit : "";
    }

    public void setTimeLimit(String timeLimit) {
        this.timeLimit = timeLimit;
    }

    public int getIsReceive() {
        return isReceive;
    }

    public void setIsReceive(int isReceive) {
        this.isReceive = isReceive;
    }

    public String getRange() {
        return range;
    }

    public void setRange(String range) {
        this.range = range;
    }

    /**
     * Applies the same null-or-empty to "" rule as getTimeLimit, here to the expiry time.
     */
    public String getEndTime() {
        return TextHelper.isNotEmpty(endTime) ? endTime : "";
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    @Override
    public String toString() {
        // Prints the raw fields. Unlike getTimeLimit and getEndTime, it can therefore show null
        // for timeLimit and endTime.
        return "{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", amount='" + amount + '\'' +
                ", threshold='" + threshold + '\'' +
                ", beginTime='" + beginTime + '\'' +
                ", closeTime='" + closeTime + '\'' +
                ", status=" + status +
                ", stock=" + stock +
                ", total=" + total +
                ", gameIds='" + gameIds + '\'' +
                ", periodType=" + periodType +
                ", period='" + period + '\'' +
                ", timeLimit='" + timeLimit + '\'' +
                ", isReceive=" + isReceive +
                ", range='" + range + '\'' +
                ", endTime='" + endTime + '\'' +
                '}';
    }
}
