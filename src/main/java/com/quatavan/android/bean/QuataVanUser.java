/*
 * Holds a user's openId and login token. getUid returns the openId, and toString prints both
 * values, token included.
 */
package com.quatavan.android.bean;

public class QuataVanUser {

    /** 用户UID */
    private String openId;
    /** 登录验证令牌 */
    private String token;

    public String getUid() {
        return openId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "QuataVanUser{" +
                "openId='" + openId + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
