/*
 * Reads the login reply's new-account flag; only the value 1 counts as new.
 */
package com.quatavan.android.data;

/**
 * Result of the login exchange, filled from the server's reply data by Gson.
 */
public class YWLoginResult {

    /** 是否新注册 (1 是) */
    private int isNew;

    public boolean isNew() {
        return isNew == 1;
    }
}
