/*
 * Parses a secondary account login response and holds the result, with annotations mapping each
 * field to a column of the secondary_account table. format branches on the response code: code 1
 * fills the account from data.Info plus visitors and first_time from data itself. Code 2 sets only
 * first_time, and any other code or a missing data object returns a body with no payload. getUid
 * and getUserPlayToken never return null, mapping a null or empty value to "".
 */
package com.ixtalor.sdk.ui.data.model;

import com.ixtalor.sdk.core.db.annotation.Column;
import com.ixtalor.sdk.core.db.annotation.Table;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "secondary_account")
public class SecondaryAccountLoginResult {
    /**
     * uid is the table's identifier column with autoGen false, so the value parsed from the
     * response serves as the key instead of a generated one.
     */
    @Column(autoGen = false, isId = true, name = "uid")
    private String uid;
    @Column(name = "id")
    private int id;
    @Column(name = "game_id")
    private int gameId;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "user_play_token")
    private String userPlayToken;
    @Column(name = "id_card")
    private String idCard;
    @Column(name = "real_name")
    private String realName;
    @Column(name = "pi")
    private String pi;
    @Column(name = "real_status")
    private int realStatus;
    @Column(name = "visitors")
    private int visitors;
    @Column(name = "first_time")
    private int firstTime;

    /**
     * code, msg and time default to 0, "" and 0 when absent, so a response without a code falls
     * through to the payload-free branch.
     */
    public static ResultBody<SecondaryAccountLoginResult> format(String responseText) throws JSONException {
        JSONObject jsonObject = new JSONObject(responseText);
        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        final long time = jsonObject.optLong("time");
        if (code == 1 && jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            final JSONObject jsonObjectData = jsonObject.optJSONObject("data");
            // Account fields come from the nested Info object, while visitors and first_time are
            // read one level up from data; Info is dereferenced without a null check, so a code 1
            // response is expected to contain it.
            final JSONObject object = jsonObjectData.optJSONObject("Info");
            SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
            result.setId(object.optInt("id"));
            result.setGameId(object.optInt("game_id"));
            result.setNickname(object.optString("nickname"));
            result.setUid(object.optString("uid"));
            result.setUserPlayToken(object.optString("user_play_token"));
            result.setIdCard(object.optString("idcard"));
            result.setRealName(object.optString("realname"));
            result.setPi(object.optString("pi"));
            result.setRealStatus(object.optInt("real_status"));
            result.setVisitors(jsonObjectData.optInt("visitors"));
            result.setFirstTime(jsonObjectData.optInt("first_time"));
            return ResultBody.create(result, code, msg, time);
        } else if (code == 2 && jsonObject.has("data") && jsonObject.optJSONObject("data") != null) {
            final JSONObject jsonObjectData = jsonObject.optJSONObject("data");
            SecondaryAccountLoginResult result = new SecondaryAccountLoginResult();
            result.setFirstTime(jsonObjectData != null ? jsonObjectData.optInt("first_time") : 0);
            return ResultBody.create(result, code, msg, time);
        }
        return ResultBody.create(code, msg, time);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Substitutes "" for a null or empty uid, so callers always receive a non-null string.
     */
    public String getUid() {
        return TextHelper.isNotEmpty(uid) ? uid : "";
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Same null-or-empty to "" rule as getUid.
     */
    public String getUserPlayToken() {
        return TextHelper.isNotEmpty(userPlayToken) ? userPlayToken : "";
    }

    public void setUserPlayToken(String userPlayToken) {
        this.userPlayToken = userPlayToken;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public String getPi() {
        return pi;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public int getRealStatus() {
        return realStatus;
    }

    public void setRealStatus(int realStatus) {
        this.realStatus = realStatus;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getFirstTime() {
        return firstTime;
    }

    public void setFirstTime(int firstTime) {
        this.firstTime = firstTime;
    }

    /**
     * Reads the raw fields, so unlike the getters it prints null for an unset uid or token.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("uid='").append(uid).append('\'');
        sb.append(", id=").append(id);
        sb.append(", gameId=").append(gameId);
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", userPlayToken='").append(userPlayToken).append('\'');
        sb.append(", idCard='").append(idCard).append('\'');
        sb.append(", realName='").append(realName).append('\'');
        sb.append(", pi='").append(pi).append('\'');
        sb.append(", realStatus=").append(realStatus);
        sb.append(", visitors=").append(visitors);
        sb.append(", firstTime=").append(firstTime);
        sb.append('}');
        return sb.toString();
    }
}
