/*
 * Keeps the values that every request shares. The platform, SDK and channel codes and the OAID are
 * mutable fields of one instance, and YWUtils.withCommon merges them into each request. apiUrl and
 * relayUrl join a base host with a path, and getParam reads typed channel params with a fallback.
 */
package com.quatavan.android.core;

import com.yw.ParamsManager;

/**
 * Process-wide channel codes, OAID and the server addresses. The JVM system property quatavan.host
 * (for example http://127.0.0.1:8080) replaces both base URLs when set.
 */
public class SdkSettings {

    private static final String HOST_PROPERTY = "quatavan.host";
    private static final String API_HOST = "https://api.quatavan.example";
    private static final String RELAY_HOST = "https://relay.quatavan.example";

    private static final SdkSettings instance = new SdkSettings();

    /** 平台代码 */
    private String platformCode;
    /** SDK代码 */
    private String sdkCode;
    /** 渠道代码 */
    private String channelCode;
    /** 设备OAID */
    private String oaid;

    public static SdkSettings getInstance() {
        return instance;
    }

    /**
     * The path is appended as given, so it must start with a slash, as in
     * apiUrl("/game/sdk/login"). The property is read on every call, so setting it at runtime
     * affects the next URL built.
     */
    public static String apiUrl(String path) {
        return System.getProperty(HOST_PROPERTY, API_HOST) + path;
    }

    public static String relayUrl(String path) {
        return System.getProperty(HOST_PROPERTY, RELAY_HOST) + path;
    }

    /**
     * Reads a channel param from the app's params (ParamsManager), or the default when it is absent.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getParam(String key, T defaultValue) {
        // An absent key and a stored null both give the default. T must match the stored type: the
        // cast is unchecked, so a mismatch shows up as a ClassCastException where the caller uses
        // the value.
        Object value = ParamsManager.getInstance().getParam(key);
        return value == null ? defaultValue : (T) value;
    }

    /**
     * All four codes are null until their setters run. YWUtils then sends a null code as an empty
     * form field.
     */
    public String getPlatformCode() {
        return platformCode;
    }

    public void setPlatformCode(String platformCode) {
        this.platformCode = platformCode;
    }

    public String getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(String sdkCode) {
        this.sdkCode = sdkCode;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }
}
