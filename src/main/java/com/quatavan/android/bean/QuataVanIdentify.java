/*
 * Read-only identity result: a real-name flag, a pi value and its status, birthday, name and ID
 * number. Nothing in this class assigns the fields, so unset ints read 0 and unset strings read
 * null.
 */
package com.quatavan.android.bean;

public class QuataVanIdentify {

    /** 是否实名 */
    private int isReal;
    /** 防沉迷 */
    private String pi;
    /** 防沉迷状态 */
    private int piStatus;
    /** 生日 */
    private String birthday;

    private String realName;

    private String idCard;

    public int getIsReal() {
        return isReal;
    }

    public String getPi() {
        return pi;
    }

    public int getPiStatus() {
        return piStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getRealName() {
        return realName;
    }

    public String getIdCard() {
        return idCard;
    }

    /**
     * Writes realName and idCard in plain text and quotes even the int fields.
     */
    @Override
    public String toString() {
        return "QuataVanIdentify{" +
                "isReal='" + isReal + '\'' +
                ", pi='" + pi + '\'' +
                ", piStatus='" + piStatus + '\'' +
                ", birthday='" + birthday + '\'' +
                ", realName='" + realName + '\'' +
                ", idCard='" + idCard + '\'' +
                '}';
    }
}
