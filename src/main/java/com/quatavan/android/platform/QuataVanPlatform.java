/*
 * Base platform layer that stores the platform, sdk and channel codes in SdkSettings and runs a
 * default SDK flow: protocol, init, login, role upload, payment, logout and exit. User-facing
 * steps show built-in dialogs. Result steps hand a QuataVanState to SdkManager's dispatch methods.
 * The role and payment steps and onRegister also send a report through ReportHelper tagged with
 * the platform code. Static protected helpers give code that extends this class the top activity,
 * the application, HTTP calls, the main thread and config lookups. onInit starts the OAID lookup,
 * whose callback stores the id and reports device info.
 */
package com.quatavan.android.platform;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.util.Log;

import com.syterex.base64.Base64;
import com.syterex.oaid.BRIdSupplier;
import com.syterex.oaid.DemoHelper;
import okhttp3.Response;
import com.quatavan.android.bean.QuataVanPay;
import com.quatavan.android.bean.QuataVanRole;
import com.quatavan.android.bean.QuataVanState;
import com.quatavan.android.bean.QuataVanUser;
import com.quatavan.android.core.ActivityTracker;
import com.quatavan.android.core.SdkManager;
import com.quatavan.android.core.SdkSettings;
import com.quatavan.android.data.YWLoginResult;
import com.quatavan.android.data.QuataVanConfig;
import com.quatavan.android.event.YWHttpListener;
import com.quatavan.android.event.YWLifecycleListener;
import com.quatavan.android.event.YWValueListener;
import com.quatavan.android.ui.YWUIFloating;
import com.quatavan.android.ui.ExitDialog;
import com.quatavan.android.ui.LoginDialog;
import com.quatavan.android.ui.ProtocolDialog;
import com.quatavan.android.utils.YWHashMap;
import com.quatavan.android.utils.YWLogger;
import com.quatavan.android.utils.YWShared;
import com.quatavan.android.utils.YWUtils;
import com.quatavan.android.utils.ReportHelper;

import java.util.Map;

import org.json.JSONObject;

public class QuataVanPlatform {

    /**
     * Platform code exactly as passed to setSdkCode, before any walle override; each ReportHelper
     * call in this class is tagged with it.
     */
    private String platformCode = "unknown";

    public QuataVanPlatform(String platformCode, String sdkCode) {
        setSdkCode(platformCode, sdkCode);
    }

    /**
     * Default codes: platform "yxchannelmain" with sdk code "boRan", which makes setSdkCode try
     * the walle channel.
     */
    public QuataVanPlatform() {
        this("yxchannelmain", "boRan");
    }

    /**
     * sdkCode 用于配置 SDK 相关种类.
     */
    protected void setSdkCode(String platformCode, String sdkCode) {
        // The field and the SdkSettings platform code keep the value passed in; only the channel
        // code below can be replaced.
        this.platformCode = platformCode;

        SdkSettings.getInstance().setPlatformCode(this.platformCode);
        SdkSettings.getInstance().setSdkCode(sdkCode);

        //handle YWYXChannel First.
        if (TextUtils.equals(platformCode, "yxchannelmain")) {
            // With "yxchannelmain" and a walle code "abc", the channel code becomes "abc"; when no
            // walle code is read it stays "yxchannelmain". Any other platform code becomes the
            // channel code unchanged. Reading walle uses the application context, so it must
            // already be set.
            int walleChannel = QuataVanConfig.walleChannel;
            String walleCode = YWUtils.readWalleChannel(getContext(), walleChannel);
            if (!TextUtils.isEmpty(walleCode)) {
                platformCode = walleCode;
            }
        }
        SdkSettings.getInstance().setChannelCode(platformCode);

    }

    /**
     * Asks ActivityTracker at call time, so callers get whichever activity is on top at that
     * moment rather than a cached one.
     */
    protected static Activity getActivity() {
        return ActivityTracker.getTopActivity();
    }

    protected static Application getContext() {
        return SdkManager.getApplication();
    }

    /**
     * 注册生命周期监听
     */
    protected void addOnLifecycleListener(YWLifecycleListener lifecycleListener) {
        ActivityTracker.getInstance().addListener(lifecycleListener);
    }

    protected void removeLifecycleListener(YWLifecycleListener lifecycleListener) {
        ActivityTracker.getInstance().removeListener(lifecycleListener);
    }

    protected static void httpGet(String url, YWHashMap param, YWHttpListener httpListener) {
        YWUtils.httpGet(url, param, httpListener);
    }

    protected static void httpPost(String url, YWHashMap param, YWHttpListener httpListener) {
        YWUtils.httpPost(url, param, httpListener);
    }

    /**
     * Posts real-name data to the identify endpoint. The token is sent under "identify" and the
     * status as its numeric code, for example 1 for success. The listener gets true on a
     * successful reply and false on failure.
     */
    protected static void onSendIdentify(String platformOpenId, String realName
            , String token, String pi, PiStatus status, YWValueListener<Boolean> listener) {
        httpPost(SdkSettings.apiUrl("/game/sdk/identify"), new YWHashMap("platformOpenId", platformOpenId)
                .put("realName", realName)
                .put("identify", token)
                .put("pi", pi)
                .put("piStatus", status.code)
            , new YWHttpListener() {
                @Override
                protected void onSuccess(Response response) throws Throwable {
                    // The listener is told of success only after the reply has been checked.
                    YWLogger.d(String.valueOf(checkSuccess(response).getData()));
                    listener.onValue(true);
                }

                @Override
                protected void onFailure(Throwable throwable, String msg) {
                    listener.onValue(false);
                    YWLogger.w(throwable, msg);
                }
            });

    }

    // 通过后台中转请求
    protected static void onReqRedirect(String reqUrl, ReqMode mode, Map<String, String> headers
            , Map<String, String> params, YWValueListener<String> listener, YWValueListener<String> errorListener) {

        // When YWUtils.isEmpty reports a map empty, an empty string is sent in place of JSON text.
        String headJson = "";
        if (!YWUtils.isEmpty(headers)) {
            headJson = new JSONObject(headers).toString();
        }
        String paramsJson = "";
        if (!YWUtils.isEmpty(params)) {
            paramsJson = new JSONObject(params).toString();
        }

        // The relay receives the target url, headers and data Base64-encoded, plus the ReqMode
        // string as "type", so the target request goes through the relay instead of straight from
        // the device.
        YWHashMap ywHashMap = new YWHashMap("url", Base64.encode(reqUrl))
                .put("headers", Base64.encode(headJson))
                .put("data", Base64.encode(paramsJson))
                .put("type", mode.mode);

        httpPost(SdkSettings.relayUrl("/handle_request"), ywHashMap, new YWHttpListener() {
            @Override
            protected void onSuccess(Response response) throws Throwable {
                // The relay reply holds the target response Base64-encoded in urlResData; it is
                // decoded before it reaches the listener. On failure only the message goes to
                // errorListener.
                JSONObject responseJson = checkSuccess(response).getData();
                String urlResData = responseJson.getString("urlResData");
                String data = Base64.decode(urlResData);
                YWLogger.d(data);
                listener.onValue(data);
            }

            @Override
            protected void onFailure(Throwable throwable, String msg) {
                errorListener.onValue(msg);
                YWLogger.w(throwable, msg);
            }
        });
    }

    protected static void mainThread(YWUtils.Worker worker) {
        YWUtils.mainThread(worker);
    }

    protected <T> T getParams(String key, T defaultValue) {
        return SdkSettings.getParam(key, defaultValue);
    }

    protected String getMetaData(String key, String defaultValue) {
        return YWUtils.getMetaData(SdkManager.getApplication(), key, defaultValue);
    }

    /* SDK 基本流程 */

    /**
     * 显示协议弹窗
     */
    public void onProtocol() {
        ProtocolDialog pDialog = new ProtocolDialog();
        pDialog.show();
    }

    /**
     * 用于最终的 onProtocol 回调
     */
    @Deprecated
    public void onProtocolEnd(QuataVanState state) {
        // Agreement is saved only on success, but every state is dispatched, so refusals reach the
        // listeners too.
        if (state.getCode() == QuataVanState.Code.success) {
            YWShared.getInstance().setProtocolAgreed(true);
        }
        SdkManager.getInstance().dispatchProtocol(state);
    }

    /**
     * 提供简单的 onProtocolEnd 回调
     */
    public void onProtocolEnd(boolean isCommon) {
        // Matches the state version with empty messages: true saves the agreement and dispatches
        // success, while false only dispatches failure.
        if (isCommon) {
            YWShared.getInstance().setProtocolAgreed(true);
            SdkManager.getInstance().dispatchProtocol(QuataVanState.ofSuccess(""));
        } else {
            SdkManager.getInstance().dispatchProtocol(QuataVanState.ofFailure(""));
        }
    }

    public void onFloating(boolean show) {
        YWUIFloating.getInstance().setVisible(show);
    }

    public void onInit(QuataVanState state) {
        //Oaid-----
        DemoHelper.InitSdk(getActivity().getApplication(), new DemoHelper.AppIdsUpdater() {
            @Override
            public void onIdsValid(BRIdSupplier supplier) {
                String oaid;
                // An empty OAID is stored as "unknown"; device info is reported only from this
                // callback, after the OAID has been stored.
                if (YWUtils.isEmpty(supplier.getOaid())) {
                    oaid = "unknown";
                } else {
                    oaid = supplier.getOaid();
                }
                SdkSettings.getInstance().setOaid(oaid);
                Log.d("Get Oaid", "[getOAIDEnd] :" + oaid);
                reportDeviceInfo();
            }
        });

        SdkManager.getInstance().dispatchInit(state);
    }

    private void reportDeviceInfo() {
        //设备信息上传接口
        ReportHelper.reportDevice(getActivity(), this.platformCode);
    }


    /**
     * Only sends the registration report under the platform code; nothing is dispatched to
     * SdkManager.
     */
    public void onRegister(YWLoginResult loginResult) {
        //注册信息上传接口
        ReportHelper.reportRegister(this.platformCode);

    }

    public void onLogin(boolean autoLogin) {
        //调用登陆接口
        LoginDialog loginDialog = LoginDialog.create(autoLogin);
        loginDialog.show();
    }

    public void onLogin(QuataVanState state, QuataVanUser sdkUser) {
        //渠道 登陆结果
        SdkManager.getInstance().dispatchLogin(state, sdkUser);
    }

    public void onUpRole(QuataVanState state, QuataVanRole role) {

        //输出对应的RoleInfo
        Log.d("onUpRole", state.toString());
        Log.d("onUpRole", role.toString());
        SdkManager.getInstance().dispatchUpRole(state, role);
        //角色信息上传接口
        ReportHelper.reportRole(role, this.platformCode);
    }

    public void onPayment(QuataVanState state, QuataVanPay sdkPay) {
        // The report carries state.isSuccess(), so failed payments are reported as well as
        // successful ones.
        SdkManager.getInstance().dispatchPayment(state, sdkPay);
        //充值接口
        ReportHelper.reportPayment(sdkPay, this.platformCode, state.isSuccess());
    }

    public void onPayment(QuataVanPay sdkPay) {

    }

    public void onLogout(QuataVanState state) {
        SdkManager.getInstance().dispatchLogout(state);
    }

    /**
     * Shows the built-in exit dialog; the exit result itself is dispatched through onExit(state).
     */
    public void onExit() {
        ExitDialog exitDialog = new ExitDialog();
        exitDialog.show();
    }

    public void onExit(QuataVanState state) {
        SdkManager.getInstance().dispatchExit(state);
    }

    public void showSplash() {

    }

    /**
     * Each mode string is sent to the relay as the request "type" by onReqRedirect.
     */
    enum ReqMode {
        //具体的数值不能随意修改,否则会影响对应的中转站
        postJson("postJson"), postForm("postForm"), get("get");

        String mode;

        ReqMode(String mode) {
            this.mode = mode;
        }

    }

    /**
     * Numeric codes 0 to 3 that onSendIdentify sends as "piStatus".
     */
    enum PiStatus {
        unknown(0), success(1), process(2), failure(3);
        int code;

        PiStatus(int code) {
            this.code = code;
        }
    }
}
