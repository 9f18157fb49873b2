/*
 * Holds nine settings values taken from one server response and builds an instance from that
 * response. format reads the envelope's code, msg and time, copies nine keys of the data object
 * through the setters, and wraps the result in a ResultBody. Instances pass between Android
 * components as Parcelables, with writeToParcel and the Parcel constructor sharing one field
 * order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkConfiguration implements Parcelable {
    // 用户认证状态
    private int idCardStatus;
    // 用户身份证
    private String idCard;
    // 用户真实姓名
    private String realName;
    private String pi;
    // 修改实名制状态
    private int realStatus;
    private int isReport;
    private int visitorTimeOut;
    // 游客用户控制 0关闭 1开启
    private int visitors;
    private int type;

    public SdkConfiguration() {

    }

    /**
     * Reads the nine fields in the order writeToParcel writes them. A mismatch shifts later values
     * into the wrong fields, for example realStatus receiving the value meant for isReport.
     */
    protected SdkConfiguration(Parcel in) {
        idCardStatus = in.readInt();
        idCard = in.readString();
        realName = in.readString();
        pi = in.readString();
        realStatus = in.readInt();
        isReport = in.readInt();
        visitorTimeOut = in.readInt();
        visitors = in.readInt();
        type = in.readInt();
    }

    public static final Creator<SdkConfiguration> CREATOR = new Creator<SdkConfiguration>() {
        @Override
        public SdkConfiguration createFromParcel(Parcel in) {
            return new SdkConfiguration(in);
        }

        @Override
        public SdkConfiguration[] newArray(int size) {
            return new SdkConfiguration[size];
        }
    };

    /**
     * Unlike RebateApplyList.format, the data object itself is mapped, with no nested list. A
     * malformed string throws JSONException to the caller.
     */
    public static ResultBody<SdkConfiguration> format(String data) throws JSONException {
        JSONObject dataJson = new JSONObject(data);
        int code = dataJson.optInt("code");
        String msg = dataJson.optString("msg");
        long time = dataJson.optLong("time");
        // Only a JSON object under data produces an item. When data is missing, null or not an
        // object, the result has code, msg and time but no item.
        if (dataJson.has("data") && dataJson.optJSONObject("data") != null) {
            SdkConfiguration item = new SdkConfiguration();
            JSONObject jsonObject = dataJson.optJSONObject("data");
            // Absent integer keys read as 0 and absent text keys as "", so a zero here cannot be
            // told apart from a missing key.
            item.setIdCardStatus(jsonObject.optInt("idcard_status"));
            item.setIdCard(jsonObject.optString("idcard"));
            item.setRealName(jsonObject.optString("realname"));

            item.setPi(jsonObject.optString("pi"));
            item.setRealStatus(jsonObject.optInt("real_status"));
            item.setIsReport(jsonObject.optInt("is_report"));
            item.setVisitorTimeOut(jsonObject.optInt("visitor_time_out"));
            item.setVisitors(jsonObject.optInt("visitors"));
            item.setType(jsonObject.optInt("type"));
            return ResultBody.create(item, code, msg, time);
        }
        // Unlike the no-data branch in RebateApplyList.format, this path keeps the response time.
        return ResultBody.create(code, msg, time);
    }

    public int getIdCardStatus() {
        return idCardStatus;
    }

    public void setIdCardStatus(int idCardStatus) {
        this.idCardStatus = idCardStatus;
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

    public int getIsReport() {
        return isReport;
    }

    public void setIsReport(int isReport) {
        this.isReport = isReport;
    }

    public int getVisitorTimeOut() {
        return visitorTimeOut;
    }

    public void setVisitorTimeOut(int visitorTimeOut) {
        this.visitorTimeOut = visitorTimeOut;
    }

    public int getVisitors() {
        return visitors;
    }

    public void setVisitors(int visitors) {
        this.visitors = visitors;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "{" +
                "idCardStatus=" + idCardStatus +
                ", idCard='" + idCard + '\'' +
                ", realName='" + realName + '\'' +
                ", pi='" + pi + '\'' +
                ", realStatus=" + realStatus +
                ", isReport=" + isReport +
                ", visitorTimeOut=" + visitorTimeOut +
                ", visitors=" + visitors +
                ", type=" + type +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the Parcel constructor: strings sit between ints at fixed positions, so a new
        // field needs the same slot on both sides.
        dest.writeInt(idCardStatus);
        dest.writeString(idCard);
        dest.writeString(realName);
        dest.writeString(pi);
        dest.writeInt(realStatus);
        dest.writeInt(isReport);
        dest.writeInt(visitorTimeOut);
        dest.writeInt(visitors);
        dest.writeInt(type);
    }
}
