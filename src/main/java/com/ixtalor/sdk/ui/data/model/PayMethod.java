/*
 * Describes one payment option: a mode code, an icon value, a title, and whether it is currently
 * selected. It is passed between Android components as a Parcelable. Instances come from the
 * constructor or from newBuilder(mode).setIcon(...).setTitle(...).build(). writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PayMethod implements android.os.Parcelable {

    /**
     * 微信支付
     */
    public static final int WECHAT_PAY = 1;

    /**
     * 微信扫码支付
     */
    public static final int WECHAT_CODE_PAY = 2;

    /**
     * 支付宝支付
     */
    public static final int ALI_PAY = 3;

    /**
     * 花呗支付
     */
    public static final int ANT_CREDIT_PAY = 4;

    /**
     * 钱包支付
     */
    public static final int WALLET = 5;

    /**
     * 云闪付支付
     */
    public static final int UNION_PAY = 6;

    /**
     * The mode is stored exactly as given; nothing checks it against the constants above, so any
     * int is accepted.
     */
    private final int mode;

    private final int icon;

    private final String title;

    /**
     * This is the only mutable field, changed through setChecked; mode, icon and title are fixed
     * at construction.
     */
    private boolean isChecked;

    public PayMethod(int mode, int icon, String title, boolean isChecked) {
        this.mode = mode;
        this.icon = icon;
        this.title = title;
        this.isChecked = isChecked;
    }

    public int getMode() {
        return mode;
    }

    public int getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    /**
     * Reads mode, icon, title and then the checked byte, in exactly the order writeToParcel writes
     * them; swapping either side would put values into the wrong fields.
     */
    protected PayMethod(Parcel in) {
        this.mode = in.readInt();
        this.icon = in.readInt();
        this.title = in.readString();
        // Any non-zero byte reads as checked; writeToParcel only ever writes 1 or 0.
        this.isChecked = in.readByte() != 0;
    }

    public static final Creator<PayMethod> CREATOR = new Creator<PayMethod>() {
        @Override
        public PayMethod createFromParcel(Parcel in) {
            return new PayMethod(in);
        }

        @Override
        public PayMethod[] newArray(int size) {
            return new PayMethod[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(icon);
        dest.writeString(title);
        dest.writeByte((byte) (isChecked ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The mode is fixed when the builder is created; if no setter is called, build() gives icon 0,
     * title null and isChecked false.
     */
    public static Builder newBuilder(int mode) {
        return new Builder(mode);
    }

    public static class Builder {

        private final int mode;

        private int icon;

        private String title;

        private boolean isChecked;

        public Builder(int mode) {
            this.mode = mode;
        }

        public Builder setIcon(int icon) {
            this.icon = icon;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setChecked(boolean checked) {
            isChecked = checked;
            return this;
        }

        /**
         * Each call creates a new PayMethod from the builder's current values, so one builder can
         * be reused or changed between builds.
         */
        public PayMethod build() {
            return new PayMethod(mode,icon,title,isChecked);
        }
    }
}
