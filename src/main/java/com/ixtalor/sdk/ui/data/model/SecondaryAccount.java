/*
 * Models one secondary account from the server and holds the helpers that build lists of accounts
 * and pick from them. format parses a response's data.subList into accounts and pairs them with
 * the first_user_play value. formatAccountList then marks accounts as selected, preferring the uid
 * held by AccountManager and otherwise the is_default flag, and getSelectedAccount reads that mark
 * back. The selected flag lives only in memory: it is neither written to a Parcel nor printed by
 * toString. Instances are passed between components through writeToParcel and the Parcel
 * constructor, which must keep the same field order.
 */
package com.ixtalor.sdk.ui.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.core.widget.wheelview.IWheelViewItemCallback;
import com.ixtalor.sdk.ui.data.api.ResultBody;
import com.ixtalor.sdk.ui.data.db.AccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondaryAccount implements Parcelable, IWheelViewItemCallback {

    private int id;

    private int userId;

    private int gameId;

    private String nickname;

    private String oldNickname;

    private String uid;

    /**
     * getDefaultAccount only accepts an account whose status is 1.
     */
    private int status;

    private String createTime;

    private int isTransfer;

    /**
     * Treated as a flag: 1 marks the default account in getDefaultAccount and is the selection
     * rule in formatAccountList when no uid is stored.
     */
    private int isDefault;

    private String mac;

    private String pi;

    private int realStatus;

    /**
     * Like updateTime and deleteTime, this is not read by format; it is set only through its
     * setter or the Parcel constructor.
     */
    private String token;

    private String updateTime;

    private String deleteTime;

    /**
     * Selection mark set by formatAccountList; it is not parcelled, so a copy read from a Parcel
     * always starts unselected.
     */
    private boolean isSelected;

    public SecondaryAccount() {

    }

    /**
     * Returns the first account, in list order, whose status and isDefault are both 1, or null
     * when the list is null, empty or has no such account; with [status 0/default 1, status
     * 1/default 1] the second one is returned.
     */
    public static SecondaryAccount getDefaultAccount(List<SecondaryAccount> accountList) {
        if (accountList == null || accountList.isEmpty()) {
            return null;
        }
        for (SecondaryAccount secondaryAccount : accountList) {
            if (secondaryAccount.getStatus() == 1 && secondaryAccount.getIsDefault() == 1) {
                return secondaryAccount;
            }
        }
        return null;
    }

    /**
     * Sets the selection on the given account objects in place and returns them in a new list with
     * the same order; a null or empty input returns an immutable empty list. With a non-empty
     * stored uid, an account is selected exactly when its uid equals it, so each uid must be
     * non-null here; otherwise every account with isDefault 1 is selected, which can select more
     * than one. Example: stored uid "b" with uids "a","b" selects "b".
     */
    public static List<SecondaryAccount> formatAccountList(List<SecondaryAccount> modelList) {
        if (modelList == null || modelList.isEmpty()) {
            return Collections.emptyList();
        }
        List<SecondaryAccount> accountList = new ArrayList<>();
        String lastUid = AccountManager.with().getUid();
        for (SecondaryAccount account : modelList) {
            if (TextHelper.isNotEmpty(lastUid)) {
                account.setSelected(account.getUid().equals(lastUid));
            } else {
                account.setSelected(account.getIsDefault() == 1);
            }
            accountList.add(account);
        }
        // Fallback for when nothing matched, such as stored uid "c" against uids "a","b": the
        // first account, "a", is selected so a non-empty list always has a selection.
        final SecondaryAccount selectedAccount = getSelectedAccount(accountList);
        if (selectedAccount == null && !accountList.isEmpty()) {
            accountList.get(0).setSelected(true);
        }
        return accountList;
    }

    /**
     * Returns the first account marked selected, or null when none is; the list must not be null
     * because it is iterated directly.
     */
    public static SecondaryAccount getSelectedAccount(List<SecondaryAccount> accountList) {
        for (SecondaryAccount account : accountList) {
            if (account.isSelected()) {
                return account;
            }
        }
        return null;
    }

    /**
     * code, msg and time default to 0, "" and 0 when absent. Without a data object the body
     * carries only those three values. With one, data.subList must exist as an array, or
     * getJSONArray throws JSONException. token, updateTime, deleteTime and the selected flag are
     * left at their defaults on every parsed account.
     */
    public static ResultBody<Pair<List<SecondaryAccount>, Integer>> format(String responseText) throws JSONException {
        final JSONObject jsonObject = new JSONObject(responseText);
        final int code = jsonObject.optInt("code");
        final String msg = jsonObject.optString("msg");
        final long time = jsonObject.optLong("time");
        if (!jsonObject.has("data") || jsonObject.optJSONObject("data") == null) {
            return ResultBody.create(code, msg, time);
        }
        final JSONObject jsonObjectData = jsonObject.optJSONObject("data");
        JSONArray jsonArray;
        if (jsonObjectData != null) {
            jsonArray = jsonObjectData.getJSONArray("subList");
        } else {
            jsonArray = new JSONArray();
        }
        List<SecondaryAccount> modelList = new ArrayList<>();
        // Each subList element is read as an object; missing keys fall back to 0 for numbers and
        // "" for strings through the opt accessors.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject object = jsonArray.optJSONObject(i);
            SecondaryAccount model = new SecondaryAccount();
            model.setId(object.optInt("id"));
            model.setUserId(object.optInt("user_id"));
            model.setGameId(object.optInt("game_id"));
            model.setNickname(object.optString("nickname"));
            model.setOldNickname(object.optString("old_nickname"));
            model.setUid(object.optString("uid"));
            model.setStatus(object.optInt("status"));
            model.setCreateTime(object.optString("createtime"));
            model.setIsTransfer(object.optInt("is_transfer"));
            model.setIsDefault(object.optInt("is_default"));
            model.setMac(object.optString("mac"));
            model.setPi(object.optString("pi"));
            model.setRealStatus(object.optInt("real_status"));
            modelList.add(model);
        }
        // The Pair's second value is data.first_user_play, 0 when that key is absent.
        return ResultBody.create(Pair.create(modelList, jsonObjectData != null ? jsonObjectData.optInt("first_user_play") : 0), code, msg, time);
    }

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates an empty array of
     * the requested size.
     */
    public static final Creator<SecondaryAccount> CREATOR = new Creator<SecondaryAccount>() {
        @Override
        public SecondaryAccount createFromParcel(Parcel source) {
            return new SecondaryAccount(source);
        }

        @Override
        public SecondaryAccount[] newArray(int size) {
            return new SecondaryAccount[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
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

    public String getOldNickname() {
        return oldNickname;
    }

    public void setOldNickname(String oldNickname) {
        this.oldNickname = oldNickname;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsTransfer() {
        return isTransfer;
    }

    public void setIsTransfer(int isTransfer) {
        this.isTransfer = isTransfer;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getDeleteTime() {
        return deleteTime;
    }

    public void setDeleteTime(String deleteTime) {
        this.deleteTime = deleteTime;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Prints every parcelled field but not the selection flag.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("{");
        sb.append("id=").append(id);
        sb.append(", userId=").append(userId);
        sb.append(", gameId=").append(gameId);
        sb.append(", nickname='").append(nickname).append('\'');
        sb.append(", oldNickname='").append(oldNickname).append('\'');
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", status=").append(status);
        sb.append(", createTime='").append(createTime).append('\'');
        sb.append(", isTransfer=").append(isTransfer);
        sb.append(", isDefault=").append(isDefault);
        sb.append(", mac='").append(mac).append('\'');
        sb.append(", pi='").append(pi).append('\'');
        sb.append(", realStatus=").append(realStatus);
        sb.append(", token='").append(token).append('\'');
        sb.append(", updateTime='").append(updateTime).append('\'');
        sb.append(", deleteTime='").append(deleteTime).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one, so adding
     * or reordering a field means changing both; isSelected is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.userId);
        dest.writeInt(this.gameId);
        dest.writeString(this.nickname);
        dest.writeString(this.oldNickname);
        dest.writeString(this.uid);
        dest.writeInt(this.status);
        dest.writeString(this.createTime);
        dest.writeInt(this.isTransfer);
        dest.writeInt(this.isDefault);
        dest.writeString(this.mac);
        dest.writeString(this.pi);
        dest.writeInt(this.realStatus);
        dest.writeString(this.token);
        dest.writeString(this.updateTime);
        dest.writeString(this.deleteTime);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; any mismatch would shift every
     * value that follows.
     */
    protected SecondaryAccount(Parcel in) {
        this.id = in.readInt();
        this.userId = in.readInt();
        this.gameId = in.readInt();
        this.nickname = in.readString();
        this.oldNickname = in.readString();
        this.uid = in.readString();
        this.status = in.readInt();
        this.createTime = in.readString();
        this.isTransfer = in.readInt();
        this.isDefault = in.readInt();
        this.mac = in.readString();
        this.pi = in.readString();
        this.realStatus = in.readInt();
        this.token = in.readString();
        this.updateTime = in.readString();
        this.deleteTime = in.readString();
    }

    /**
     * The wheel view shows the nickname as each item's label.
     */
    @Override
    public String createWheelPreviewText() {
        return getNickname();
    }
}
