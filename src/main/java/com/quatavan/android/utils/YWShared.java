/*
 * Reads and writes a private preferences file through the Application that SdkManager holds,
 * fetched on every call, so it works only after QuataVanApi.onAppCreate. Writes use apply(), which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.quatavan.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quatavan.android.core.SdkManager;

/**
 * Values kept across launches, in SharedPreferences.
 */
public class YWShared {

    private static final String NAME = "yw_shared";
    private static final String PROTOCOL_AGREED = "protocol_agreed";
    private static final String ACCOUNT = "account";
    private static final YWShared instance = new YWShared();

    public static YWShared getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return SdkManager.getApplication().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setProtocolAgreed(boolean agreed) {
        prefs().edit().putBoolean(PROTOCOL_AGREED, agreed).apply();
    }

    /**
     * The account last logged in through LoginDialog, or null.
     */
    public String getAccount() {
        return prefs().getString(ACCOUNT, null);
    }

    public void setAccount(String account) {
        // The account arrives already trimmed from the login dialog. In SharedPreferences,
        // putString with a null value removes the entry.
        prefs().edit().putString(ACCOUNT, account).apply();
    }
}
