/*
 * Holds one wallet record, and format parses the data.list array of a response into a list of
 * them. A response without a data object yields a body with only code and msg. One with data but
 * no list yields an empty list payload. Amounts, times and order numbers stay strings exactly as
 * sent.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WalletRecordList {

    private int id;

    private String amount;

    private int userId;

    /**
     * type is kept as a string while moneyType is an int; both are stored as sent with no mapping.
     */
    private String type;

    private String transactionMoneyRecordsType;

    private int transactionMoneyRecordsId;

    private String createTime;

    private String welfare;

    private String orderNumber;

    private int moneyType;

    private String title;


    /**
     * code and msg default to 0 and "" when missing; no time value is read.
     */
    public static ResultBody<List<WalletRecordList>> format(String responseText) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseText);
        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            final JSONObject jsonObjectData = jsonObject.optJSONObject("data");
            JSONArray jsonArray;
            if (jsonObjectData != null) {
                // optJSONArray returns null when list is missing or is not an array, which the
                // loop bound below handles.
                jsonArray = jsonObjectData.optJSONArray("list");
            } else {
                jsonArray = new JSONArray();
            }
            List<WalletRecordList> recordLists = new ArrayList<>();
            // A null array gives a bound of 0, so the loop is skipped and an empty list results;
            // for a list of three objects the loop runs for i = 0, 1 and 2, keeping server order.
            for (int i = 0; i < (jsonArray != null ? jsonArray.length() : 0); i++) {
                // Elements are read as objects and used without a null check, so each entry of
                // list is expected to be a JSON object.
                JSONObject object = jsonArray.optJSONObject(i);
                WalletRecordList walletRecordList = new WalletRecordList();
                // Absent numeric keys become 0 and absent string keys become "" through the opt
                // accessors.
                walletRecordList.setId(object.optInt("id"));
                walletRecordList.setAmount(object.optString("amount"));
                walletRecordList.setUserId(object.optInt("user_id"));
                walletRecordList.setType(object.optString("type"));
                walletRecordList.setTransactionMoneyRecordsType(object.optString("transaction_money_records_type"));
                walletRecordList.setTransactionMoneyRecordsId(object.optInt("transaction_money_records_id"));
                walletRecordList.setCreateTime(object.optString("createtime"));
                walletRecordList.setWelfare(object.optString("welfare"));
                walletRecordList.setOrderNumber(object.optString("ordernumber"));
                walletRecordList.setMoneyType(object.optInt("money_type"));
                walletRecordList.setTitle(object.optString("title"));
                recordLists.add(walletRecordList);
            }
            // The list is attached whenever data was present, so an empty record set arrives as an
            // empty list payload, not as a missing one.
            return ResultBody.create(recordLists, code, msg);
        }
        return ResultBody.create(code, msg);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTransactionMoneyRecordsType() {
        return transactionMoneyRecordsType;
    }

    public void setTransactionMoneyRecordsType(String transactionMoneyRecordsType) {
        this.transactionMoneyRecordsType = transactionMoneyRecordsType;
    }

    public int getTransactionMoneyRecordsId() {
        return transactionMoneyRecordsId;
    }

    public void setTransactionMoneyRecordsId(int transactionMoneyRecordsId) {
        this.transactionMoneyRecordsId = transactionMoneyRecordsId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public int getMoneyType() {
        return moneyType;
    }

    public void setMoneyType(int moneyType) {
        this.moneyType = moneyType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
