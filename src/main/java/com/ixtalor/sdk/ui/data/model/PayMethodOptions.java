/*
 * Parses the server's payment-method configuration into two lists of PayList entries and wraps
 * them in a ResultBody together with the response code, message and time. format builds the main
 * list from the required "payList" array and the extended list from the optional "payListExtend"
 * array. Both lists use the same per-item keys. The result can be sent through a Parcel: payList
 * is written before payListExtend and read back in that order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.ui.data.api.ResultBody;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMethodOptions implements android.os.Parcelable {

    /**
     * Mutable DTO filled through setters by format; fields stay null or false until set.
     */
    public static class PayList implements android.os.Parcelable {

        private String payCode;

        private String payCodeName;

        private boolean payStatus;

        private String icon;

        public PayList() {

        }

        /**
         * Reads payCode, payCodeName, payStatus and icon in the same order writeToParcel writes
         * them; a non-zero status byte reads as true.
         */
        protected PayList(Parcel in) {
            this.payCode = in.readString();
            this.payCodeName = in.readString();
            this.payStatus = in.readByte() != 0;
            this.icon = in.readString();
        }

        public String getPayCode() {
            return payCode;
        }

        public void setPayCode(String payCode) {
            this.payCode = payCode;
        }

        public String getPayCodeName() {
            return payCodeName;
        }

        public void setPayCodeName(String payCodeName) {
            this.payCodeName = payCodeName;
        }

        public boolean isPayStatus() {
            return payStatus;
        }

        public void setPayStatus(boolean payStatus) {
            this.payStatus = payStatus;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<PayList> CREATOR = new Creator<PayList>() {
            @Override
            public PayList createFromParcel(Parcel in) {
                return new PayList(in);
            }

            @Override
            public PayList[] newArray(int size) {
                return new PayList[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(payCode);
            dest.writeString(payCodeName);
            dest.writeByte((byte) (payStatus ? 1 : 0));
            dest.writeString(icon);
        }
    }

    /**
     * The constructor keeps the lists it is given and the getters return those same references, so
     * a change made through any of them is seen by all holders.
     */
    private final List<PayList> payList;

    private final List<PayList> payListExtend;

    public List<PayList> getPayList() {
        return payList;
    }

    public List<PayList> getPayListExtend() {
        return payListExtend;
    }

    public PayMethodOptions(List<PayList> payList, List<PayList> payListExtend) {
        this.payList = payList;
        this.payListExtend = payListExtend;
    }

    protected PayMethodOptions(Parcel in) {
        this.payList = in.createTypedArrayList(PayList.CREATOR);
        this.payListExtend = in.createTypedArrayList(PayList.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PayMethodOptions> CREATOR = new Creator<PayMethodOptions>() {
        @Override
        public PayMethodOptions createFromParcel(Parcel in) {
            return new PayMethodOptions(in);
        }

        @Override
        public PayMethodOptions[] newArray(int size) {
            return new PayMethodOptions[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.payList);
        dest.writeTypedList(this.payListExtend);
    }

    /**
     * The result holds data only when "data" is a JSON object; otherwise only code, msg and time
     * are returned. Missing top-level keys fall back to 0, "" and 0L. For example,
     * {"code":200,"msg":"ok"} gives ResultBody.create(200, "ok", 0).
     */
    public static ResultBody<PayMethodOptions> format(String body) throws JSONException {
        // Throws JSONException if the body is not a JSON object.
        JSONObject json = new JSONObject(body);
        final int code = json.optInt("code");
        final String msg = json.optString("msg");
        final long time = json.optLong("time");
        // A "data" value that is null, a string or an array fails optJSONObject and goes to the
        // data-less result.
        if (json.has("data") && json.optJSONObject("data") != null) {
            JSONObject data = json.optJSONObject("data");
            List<PayList> payList = new ArrayList<>();
            // payList is required: unlike payListExtend there is no fallback, so a missing or
            // non-array "payList" throws JSONException.
            JSONArray payListArray = data.getJSONArray("payList");
            for (int i = 0; i < payListArray.length(); i++) {
                // getJSONObject throws for an element that is not an object, so a single bad entry
                // aborts the whole parse.
                JSONObject payListItem = payListArray.getJSONObject (i);
                PayList payListDto = new PayList();
                // The opt getters default to "" for a missing string and false for a missing
                // pay_status, so an incomplete item still becomes an entry.
                payListDto.setPayCode (payListItem.optString ("pay_code"));
                payListDto.setPayCodeName (payListItem.optString ("pay_code_name"));
                payListDto.setPayStatus (payListItem.optBoolean ("pay_status"));
                payListDto.setIcon (payListItem.optString ("icon"));
                payList.add (payListDto);
            }
            List<PayList> payListExtend = new ArrayList<>();
            // optJSONArray gives null when the key is missing or is not an array; extendCount is
            // then 0, so the extended list is empty.
            JSONArray payListExtendArray = data.optJSONArray("payListExtend");
            int extendCount = payListExtendArray != null ? payListExtendArray.length() : 0;
            for (int i = 0; i < extendCount; i++) {
                JSONObject payListExtendItem = payListExtendArray.getJSONObject (i);
                PayList payListDto = new PayList();
                payListDto.setPayCode (payListExtendItem.optString ("pay_code"));
                payListDto.setPayCodeName (payListExtendItem.optString ("pay_code_name"));
                payListDto.setPayStatus (payListExtendItem.optBoolean ("pay_status"));
                payListDto.setIcon (payListExtendItem.optString ("icon"));
                payListExtend.add (payListDto);
            }
            return ResultBody.create (new PayMethodOptions (payList, payListExtend), code, msg, time);
        }
        return ResultBody.create(code, msg, time);
    }
}
