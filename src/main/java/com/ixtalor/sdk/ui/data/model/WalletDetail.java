/*
 * Parses a wallet response and holds its fields as strings exactly as the server sent them. format
 * copies each key of the data object into a WalletDetail and wraps it with code and msg. Unlike
 * the account parsers it reads no time value, and without a data object the returned body has no
 * payload.
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletDetail {

    private String userAli;

    /**
     * Kept as the raw string from the server with no numeric parsing; getMoney is the only getter
     * here that maps null to "".
     */
    private String money;

    private String userAliName;

    private String realName;

    private String idCard;

    private String payPassword;

    private String mobile;

    private String welfare;

    private String usableMoney;

    /**
     * code and msg default to 0 and "" when missing. Every field is read with optString, so a key
     * absent from data becomes "" rather than null.
     */
    public static ResultBody<WalletDetail> format(String responseText) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseText);
        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        // data must be a JSON object; a data key holding an array or JSON null is handled the same
        // as no data.
        if (jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            final JSONObject jsonObjectData = jsonObject.optJSONObject("data");
            WalletDetail walletDetail = new WalletDetail();
            walletDetail.setUserAli(jsonObjectData != null ? jsonObjectData.optString("userali") : "");
            walletDetail.setMoney(jsonObjectData != null ? jsonObjectData.optString("money") : "");
            walletDetail.setUserAliName(jsonObjectData != null ? jsonObjectData.optString("useraliname") : "");
            walletDetail.setRealName(jsonObjectData != null ? jsonObjectData.optString("realname") : "");
            walletDetail.setIdCard(jsonObjectData != null ? jsonObjectData.optString("idcard") : "");
            walletDetail.setPayPassword(jsonObjectData != null ? jsonObjectData.optString("paypassword") : "");
            walletDetail.setMobile(jsonObjectData != null ? jsonObjectData.optString("mobile") : "");
            walletDetail.setWelfare(jsonObjectData != null ? jsonObjectData.optString("welfare") : "");
            walletDetail.setUsableMoney(jsonObjectData != null ? jsonObjectData.optString("usablemoney") : "");
            // Built with the two-value create, so the body carries no server time.
            return ResultBody.create(walletDetail, code, msg);
        } else {
            return ResultBody.create(code, msg);
        }
    }

    public String getUserAli() {
        return userAli;
    }

    public void setUserAli(String userAli) {
        this.userAli = userAli;
    }

    /**
     * Only money is normalized: a null or empty value comes back as "", while the other getters
     * return whatever was stored, which can be null when set directly.
     */
    public String getMoney() {
        return TextHelper.isNotEmpty(money) ? money : "";
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getUserAliName() {
        return userAliName;
    }

    public void setUserAliName(String userAliName) {
        this.userAliName = userAliName;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getPayPassword() {
        return payPassword;
    }

    public void setPayPassword(String payPassword) {
        this.payPassword = payPassword;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getWelfare() {
        return welfare;
    }

    public void setWelfare(String welfare) {
        this.welfare = welfare;
    }

    public String getUsableMoney() {
        return usableMoney;
    }

    public void setUsableMoney(String usableMoney) {
        this.usableMoney = usableMoney;
    }
}
