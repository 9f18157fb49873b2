/*
 * Parcelable result handed to SDK listeners for login and real-name outcomes, holding a code,
 * account identifiers, token and real-name data. The static builders combine the caller's values
 * with the stored accounts in AccountManager. The id card and real name getters fall back to the
 * stored account whenever the object's own field is empty.
 */
package com.ixtalor.sdk.open.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.data.db.AccountManager;
import com.ixtalor.sdk.ui.data.model.SecondaryAccountLoginResult;

public class AuthResult implements Parcelable {

    private int code;
    private String uid;
    private String nickname;
    private String token;
    private String idCard;
    private String realName;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getIdCard() {
        // An empty or null field reads through to the stored account, so a code -1 result built
        // with "" still reports the stored id card.
        return TextHelper.isNotEmpty(idCard) ? idCard : AccountManager.with().getIdCard();
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getRealName() {
        return TextHelper.isNotEmpty(realName) ? realName : AccountManager.with().getRealName();
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    /**
     * Leaves every string field null, unlike AuthResult(int), which sets each to "".
     */
    public AuthResult() {
        this.code = 0;
    }

    public AuthResult(int code) {
        this.code = code;
        this.uid = "";
        this.nickname = "";
        this.token = "";
        this.idCard = "";
        this.realName = "";
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them (code, uid, nickname, token,
     * idCard, realName); changing one order without the other corrupts unparcelled objects.
     */
    protected AuthResult(Parcel in) {
        code = in.readInt();
        uid = in.readString();
        nickname = in.readString();
        token = in.readString();
        idCard = in.readString();
        realName = in.readString();
    }

    @Override
    public String toString() {
        return "AuthResult{" + "code=" + code + ", uid='" + uid + '\'' + ", nickname='" + nickname + '\''
                + ", token='" + token + '\'' + ", idCard='" + idCard + '\''
                + ", realName='" + realName + '\'' + '}';
    }

    public static final Creator<AuthResult> CREATOR = new Creator<AuthResult>() {
        @Override
        public AuthResult createFromParcel(Parcel in) {
            return new AuthResult(in);
        }

        @Override
        public AuthResult[] newArray(int size) {
            return new AuthResult[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero because no file descriptors are written to the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(code);
        parcel.writeString(uid);
        parcel.writeString(nickname);
        parcel.writeString(token);
        parcel.writeString(idCard);
        parcel.writeString(realName);
    }

    public static AuthResult buildRealNameAuthResult(int code) {
        return buildRealNameAuthResult(code, "", "");
    }

    public static AuthResult buildRealNameAuthResult(String realName, String idCard) {
        return buildRealNameAuthResult(1, realName, idCard);
    }

    /**
     * uid and token are set only when a secondary account is stored; without one both stay null,
     * while nickname always comes from the primary store.
     */
    public static AuthResult buildRealNameAuthResult(int code, String realName, String idCard) {
        AuthResult authResult = new AuthResult();
        authResult.setCode(code);
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setNickname(AccountManager.with().getNickname());
        SecondaryAccountLoginResult secondaryAccount =
                AccountManager.with().getSecondaryAccount();
        if (secondaryAccount != null) {
            authResult.setUid(secondaryAccount.getUid());
            authResult.setToken(secondaryAccount.getUserPlayToken());
        }
        return authResult;
    }

    public static AuthResult buildRealNameAuthResult(String uid, String realName, String idCard) {
        // Code is 1 only when both id card and real name are non-empty, e.g. an empty idCard with
        // any name gives 0.
        int code = TextHelper.isEmpty(idCard) || TextHelper.isEmpty(realName)
                ? 0 : 1;
        AuthResult authResult = new AuthResult();
        authResult.setCode(code);
        authResult.setUid(uid);
        authResult.setIdCard(idCard);
        authResult.setRealName(realName);
        authResult.setNickname(AccountManager.with().getNickname());
        // The token comes from the primary stored account, whereas the code-based builder takes it
        // from the secondary account.
        authResult.setToken(AccountManager.with().getUserPlayToken());
        return authResult;
    }

    /**
     * Copies every field from the secondary account and always sets code 1; the argument is
     * dereferenced at once, so it must be non-null.
     */
    public static AuthResult buildRealNameAuthResult(SecondaryAccountLoginResult secondaryAccount) {
        AuthResult authResult = new AuthResult();
        authResult.setCode(1);
        authResult.setUid(secondaryAccount.getUid());
        authResult.setNickname(secondaryAccount.getNickname());
        authResult.setToken(secondaryAccount.getUserPlayToken());
        authResult.setIdCard(secondaryAccount.getIdCard());
        authResult.setRealName(secondaryAccount.getRealName());
        return authResult;
    }

}
