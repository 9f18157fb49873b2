/*
 * Builds parameter maps for device, register, role and payment reports and posts each one through
 * send. send logs the reply or error and catches anything thrown while starting the request.
 * YWUtils.httpPost adds the common codes and OAID to every map. Payment reports reuse roleParams,
 * since QuataVanPay is accepted where a QuataVanRole is expected.
 */
package com.quatavan.android.utils;

import android.app.Activity;
import android.os.Build;

import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.core.SdkSettings;
import com.quatavan.android.event.YWHttpListener;

import okhttp3.Response;

/**
 * Fire-and-forget reports to the QuataVan server (POST apiUrl("/game/sdk/report/...")). The reply
 * is only logged, and a report never throws to its caller.
 */
public class ReportHelper {

    public static void reportDevice(Activity activity, String platformCode) {
        // Device fields come from android.os.Build. The platformCode given here replaces the one
        // from SdkSettings, because withCommon lets the caller's values win.
        send("/game/sdk/report/device", new YWHashMap("platformCode", platformCode)
                .put("brand", Build.BRAND)
                .put("model", Build.MODEL)
                .put("osVersion", Build.VERSION.RELEASE));
    }

    public static void reportRegister(String platformCode) {
        send("/game/sdk/report/register", new YWHashMap("platformCode", platformCode));
    }

    public static void reportRole(QuataVanRole role, String platformCode) {
        send("/game/sdk/report/role", roleParams(role, platformCode));
    }

    public static void reportPayment(QuataVanPay pay, String platformCode, boolean success) {
        // success is sent as 1 or 0, numbers are sent as their String.valueOf text, and null
        // fields become empty strings in the form body.
        send("/game/sdk/report/payment", roleParams(pay, platformCode)
                .put("orderNum", pay.getOrderNum())
                .put("extInfo", pay.getExtInfo())
                .put("productId", pay.getProductId())
                .put("productName", pay.getProductName())
                .put("productCount", pay.getProductCount())
                .put("productPrice", pay.getProductPrice())
                .put("currencyName", pay.getCurrencyName())
                .put("success", success ? 1 : 0));
    }

    private static YWHashMap roleParams(QuataVanRole role, String platformCode) {
        // role.getRoleEvent() must be non-null, since value() is called on it while the map is
        // built, before send runs.
        return new YWHashMap("platformCode", platformCode)
                .put("roleId", role.getRoleId())
                .put("roleName", role.getRoleName())
                .put("roleLevel", role.getRoleLevel())
                .put("serverId", role.getServerId())
                .put("serverName", role.getServerName())
                .put("vipLevel", role.getVipLevel())
                .put("balance", role.getBalance())
                .put("partyId", role.getPartyId())
                .put("partyName", role.getPartyName())
                .put("rolePower", role.getRolePower())
                .put("profession", role.getProfession())
                .put("reincarnation", role.getReincarnation())
                .put("createTime", role.getCreateTime())
                .put("gender", role.getGender())
                .put("roleEvent", role.getRoleEvent().value());
    }

    /**
     * The try covers only request setup, such as a URL the builder rejects. Once the request is
     * enqueued, the reply and network errors arrive on the main thread through the listener, where
     * they are only logged.
     */
    private static void send(final String path, YWHashMap params) {
        try {
            YWUtils.httpPost(SdkSettings.apiUrl(path), params, new YWHttpListener() {
                @Override
                protected void onSuccess(Response response) throws Throwable {
                    // Logs the raw body without checkSuccess, so a server failure code appears at
                    // debug level, not as a warning.
                    YWLogger.d(path + " " + response.body().string());
                }

                @Override
                protected void onFailure(Throwable throwable, String msg) {
                    YWLogger.w(throwable, path);
                }
            });
        } catch (Throwable throwable) {
            YWLogger.w(throwable, path);
        }
    }
}
