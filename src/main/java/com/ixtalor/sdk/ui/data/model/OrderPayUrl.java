/*
 * Pairs a payment method name with the result string for that payment, and carries the pair as a
 * Parcelable. hasAliPay and hasWeChatPay compare the name with constants from Constant through
 * getName, so a null name compares as "" instead of throwing.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.api.Constant;

/**
 * @Package: com.ixtalor.sdk.ui.data.model
 */
public class OrderPayUrl implements Parcelable {

    private String name;
    private String result;

    public OrderPayUrl(String name, String result) {
        this.name = name;
        this.result = result;
    }

    public static OrderPayUrl create(String name, String result) {
        return new OrderPayUrl(name, result);
    }

    /**
     * Reads name and then result, in the same order that writeToParcel writes them.
     */
    protected OrderPayUrl(Parcel in) {
        name = in.readString();
        result = in.readString();
    }

    public static final Creator<OrderPayUrl> CREATOR = new Creator<OrderPayUrl>() {
        @Override
        public OrderPayUrl createFromParcel(Parcel in) {
            return new OrderPayUrl(in);
        }

        @Override
        public OrderPayUrl[] newArray(int size) {
            return new OrderPayUrl[size];
        }
    };

    /**
     * 是否支付宝
     * @return boolean
     */
    public boolean hasAliPay() {
        // getName never returns null, so equals is always called on a String.
        return getName().equals(Constant.PAYMENT_METHOD_ALIPAY);
    }

    /**
     * 是否微信
     * @return boolean
     */
    public boolean hasWeChatPay() {
        return getName().equals(Constant.PAYMENT_METHOD_WECHAT);
    }

    public String getName() {
        // A null or empty name becomes "". toString and writeToParcel still use the raw field, so
        // they can show or write null.
        return TextHelper.isNotEmpty(name) ? name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(name);
        parcel.writeString(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "{" +
                "name='" + name + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}
