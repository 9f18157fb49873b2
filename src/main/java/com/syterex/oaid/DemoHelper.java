/*
 * Obtains device identifiers through the MdidSdkHelper native library, falling back to
 * DeviceIdentifier and DeviceID, and hands the filled BRIdSupplier to every queued AppIdsUpdater.
 * One helper instance, held by an enum, is first given the Application by loadSo, which loads the
 * native library and records whether the CPU architecture counts as supported. InitSdk then queues
 * a listener and starts a lookup. The lookup loads an asset certificate once, initializes the SDK,
 * and reacts to its return code or its onSupport callback. Failures pass through getCnOaId to
 * getReplaceId, and callback empties the listener list after each delivery.
 */
package com.syterex.oaid;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.syterex.github.gzuliyujiang.oaid.DeviceID;
import com.syterex.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.syterex.github.gzuliyujiang.oaid.IGetter;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DemoHelper {

    public static final String TAG = "DemoHelper";
    /**
     * Passed to System.loadLibrary, so the packaged native file must be named libmsaoaidsec.so.
     */
    public static final String LIB_NAME = "msaoaidsec";
    /**
     * Appended to the package name to form the certificate asset name, e.g. package "a.b" reads
     * asset "a.b.cert.pem".
     */
    public static final String ASSET_FILE_NAME_CERT = ".cert.pem";
    // MSA版本检测
    public static final int HELPER_VERSION_CODE = 20230516;

    /**
     * Set only by init; getCnOaId goes straight to getReplaceId while this is still null, i.e.
     * when InitSdk runs before loadSo.
     */
    private Application application;
    /**
     * 证书是否已初始化
     */
    private boolean isCertInit = false;

    /**
     * True only after loadLibrary read a CPU ABI without "x86"; stays false if reading the
     * property throws. It gates both the version warning and use of the onSupport supplier.
     */
    private boolean isArchSupport = false;

    public boolean isSDKLogOn = true;

    /**
     * One mutable holder reused across lookups; the SDK path and the fallback path both write into
     * it, and every listener receives this same object.
     */
    private final BRIdSupplier brIdSupplier = new BRIdSupplier();
    /**
     * Bound to the main looper; the same handler must post and remove the timeout runnable for
     * removeCallbacks to find it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write so callback can iterate a snapshot while other threads add listeners.
     */
    private final List<AppIdsUpdater> idListeners = new CopyOnWriteArrayList<>();
    /**
     * Set true by a successful onSupport or onOAIDGetComplete; the timeout runnable skips its
     * fallback when it is true.
     */
    private boolean timeoutStopped = false;

    /**
     * 耗时统计
     */
    public static long startTimeMillis;
    /**
     * Both fields hold System.nanoTime values, so their difference in the log and in
     * getTimeConsume is in nanoseconds.
     */
    public static long endTimeMillis;

    /**
     * 枚举方式实现单例
     */
    private enum Instance {
        // 单例
        INSTANCE;
        // 实例
        private DemoHelper instance;

        /**
         * Runs once, on first access to INSTANCE, under the JVM's class initialization lock, so
         * loadSo and InitSdk share one helper.
         */
        Instance() {
            instance = new DemoHelper();
        }
    }

    /**
     * 从枚举方式中获取单例对象<br>
     * 调用方法：<br>
     * 1. 需要调用广告配置数据时调用：DemoHelper.InitSdk(context, updateAppIds);<br>
     * 2. 初始化调用：DemoHelper.loadSo(application);<br>
     */

    private DemoHelper() {
        // 私有化
    }

    /**
     * 预初始化
     */
    public static void loadSo(Application application) {
        // 初始化Helper
        Instance.INSTANCE.instance.init(application);
    }

    /**
     * 初始化方法
     * DemoHelper.InitSdk(context, updateAppIds);
     * 1.获取OAID，并在回调中返回
     * 2.统计OAID调用耗时
     */
    public static void InitSdk(Context context, AppIdsUpdater callBack) {
        //初始化OAID，
        Instance.INSTANCE.instance.getDeviceIds(context, callBack);
    }

    /**
     * loadLibrary must run before the check because it sets isArchSupport; on x86 or an unreadable
     * ABI the version comparison is skipped.
     */
    public void init(Application application) {

        this.application = application;
        loadLibrary(LIB_NAME);

        // MSA version check
        if (isArchSupport && MdidSdkHelper.SDK_VERSION_CODE != HELPER_VERSION_CODE) {
            // Only warns; lookups still proceed.
            Log.w(TAG, "SDK version not match.");
        }
    }

    /**
     * 获取设备ID（不同的ID获取需要相应的权限，请根据实际需求填写）
     */
    public void getDeviceIds(Context context, AppIdsUpdater callBack) {
        // Queued before the lookup so that a result delivered during it still reaches this
        // listener.
        idListeners.add(callBack);
        getDeviceIds(context,
                true,
                true,
                true);

        endTimeMillis = System.nanoTime();
    }

    public void getDeviceIds(Context cxt,
                             boolean getOaid,
                             boolean getVaid,
                             boolean getAaid) {

        int errCode = 0;
        // The certificate is loaded only until InitCert succeeds; after a failure each lookup
        // retries.
        if (!isCertInit) {
            try {
                startTimeMillis = System.nanoTime();
                String certFileName = cxt.getPackageName() + ASSET_FILE_NAME_CERT;
                Log.w(TAG, "certFileName:" + certFileName);
                String cert = loadPemFromAssetFile(cxt, certFileName);
                Log.w(TAG, "cert:" + cert);
                // Only Error is caught, such as a linkage error when the native library did not
                // load; a missing asset does not throw here because loadPemFromAssetFile returns
                // "".
                isCertInit = MdidSdkHelper.InitCert(cxt, cert);
            } catch (Error error) {
                Log.e(TAG, "init Cert error", error);
            }
            if (!isCertInit) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        /**
         * 设置全局获取逻辑的超时的时间
         */
        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error error) {
            error.printStackTrace();
        }
        try {
            // errCode stays 0 if InitSdk throws an Error, which below sends the lookup to
            // getCnOaId.
            errCode = MdidSdkHelper.InitSdk(cxt, isSDKLogOn, getOaid, getVaid, getAaid, new IIdentifierListener() {
            /**
             * 1.若idSupplier为null，或当前架构不支持，则改用CNID方式获取
             * 2.否则读取 OAID/VAID/AAID 并回调
             */
            @Override
            public void onSupport(IdSupplier idSupplier) {
                if (idSupplier == null) {
                    Log.w(TAG, "onSupport: supplier is null");
                }
                // The supplier is used only when non-null and the architecture is supported;
                // either failing sends the lookup to the fallback path.
                if (idSupplier != null && isArchSupport) {
                    // Stops a fallback timeout already posted by getCnOaId from also running
                    // getReplaceId.
                    timeoutStopped = true;

                    // 支持情况
                    final boolean support = idSupplier.isSupported();
                    // 广告跟踪情况
                    final boolean limit = idSupplier.isLimited();
                    // 获取oaid
                    brIdSupplier.setOaid(idSupplier.getOAID());
                    // 获取vaid
                    brIdSupplier.setVaid(idSupplier.getVAID());
                    // 获取aaid
                    brIdSupplier.setAaid(idSupplier.getAAID());
                    StringBuilder builder = new StringBuilder();
                    builder.append("support: ").append(support ? "true" : "false").append("\n");
                    builder.append("limit: ").append(limit ? "true" : "false").append("\n");
                    builder.append("Is arch Support: ").append(!isArchSupport ? "false" : "true").append("\n");
                    builder.append("OAID: ").append(brIdSupplier.getOaid()).append("\n");
                    builder.append("VAID: ").append(brIdSupplier.getVaid()).append("\n");
                    builder.append("AAID: ").append(brIdSupplier.getAaid()).append("\n");
                    Log.d(TAG, "onSupport: ids: \n" + builder.toString());
                    endTimeMillis = System.nanoTime();
                    callback(brIdSupplier);
                } else {
                    getCnOaId(application);
                }
            }
        });
        } catch (Error error) {
            error.printStackTrace();
        }
        finally {
            // Runs even when InitSdk throws, so the elapsed time is always logged.
            Log.d(TAG, "Time Consume:" + (endTimeMillis - startTimeMillis));
        }

        // 0 (including a thrown InitSdk) and every failure code go to getCnOaId; the two codes
        // logged as async delay and sync ok instead wait for onSupport.
        if (errCode == 0) {
            getCnOaId(application);
        } else if (errCode == 1008614) {
            Log.i(TAG, "result delay (async)");
        } else if (errCode == 1008610) {
            Log.i(TAG, "result ok (sync)");
        } else if (errCode == 1008611) {
            Log.w(TAG, "manufacturer not supported");
            getCnOaId(application);
        } else if (errCode == 1008612) {
            Log.w(TAG, "device not supported");
            getCnOaId(application);
        } else if (errCode == 1008613) {
            Log.w(TAG, "failed to load config file");
            getCnOaId(application);
        } else if (errCode == 1008615) {
            Log.w(TAG, "sdk call error");
            getCnOaId(application);
        } else if (errCode == 1008616) {
            Log.w(TAG, "cert not init or check not pass");
            getCnOaId(application);
        }  else {
            Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
            getCnOaId(application);
        }
    }
    /**
     * An exception from one listener is logged and does not stop the rest. Clearing after the loop
     * also drops any listener added during it, since the loop iterates a snapshot.
     */
    public void callback(BRIdSupplier idSupplier) {
        for (AppIdsUpdater listener : idListeners) {
            try {
                listener.onIdsValid(idSupplier);
            } catch (Throwable tr) {
                Log.e(TAG, "OAID 回调错误", tr);
            }
        }
        idListeners.clear();
    }
    /**
     * Fills IMEI, VAID (from the Widevine ID) and AAID (from the Android ID) before trying the
     * OAID, overwriting any VAID and AAID left by onSupport.
     */
    private void getCnOaId(Application application) {
        if (application == null) {
            Log.w(TAG, "CNID 无法初始化, 使用替代方案...");
            // 如果没有初始化，则使用替代方式
            getReplaceId();
            return;
        }
        DeviceIdentifier.register(application);
        brIdSupplier.setImei(DeviceIdentifier.getIMEI(application));
        brIdSupplier.setVaid(DeviceIdentifier.getWidevineID());
        brIdSupplier.setAaid(DeviceIdentifier.getAndroidID(application));
        // 1. 先获取是否支持OAID
        if (!DeviceID.supportedOAID(application)) {
            Log.w(TAG, "CNID 不支持OAID, 使用替代方案...");
            // 如果系统不支持OAID则使用替代方式
            getReplaceId();
            return;
        }
        // 超时仍未获取到OAID时，改用替代方式
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!timeoutStopped) {
                    Log.w(TAG, "CNID 回调超时, 使用替代方案...");
                    getReplaceId();
                }
            }
        };
        // 2. 如果支持，则获取OAID
        DeviceID.getOAID(application, new IGetter() {
            @Override
            public void onOAIDGetComplete(String oaid) {
                // An empty OAID is handled like a failed request, so the listener gets a
                // replacement ID.
                if (TextUtils.isEmpty(oaid)) {
                    onOAIDGetError(new NullPointerException());
                    return;
                }
                brIdSupplier.setOaid(oaid);
                // Flag first, then remove the pending timeout, then deliver, so the timeout cannot
                // replace a value already delivered.
                timeoutStopped = true;
                handler.removeCallbacks(timeout);
                callback(brIdSupplier);
                Log.w(TAG, "OAID.2\n" + oaid );
            }

            @Override
            public void onOAIDGetError(Exception error) {
                Log.e(TAG, "CNID 获取失败, 使用代替方案...",error);
                // 2.1 如果获取OAID异常, 则使用替代方式
                getReplaceId();
            }
        });
        // 3. 2秒后检查是否超时
        handler.postDelayed(timeout, 2000);
        Log.w(TAG, "CNID 获取中, 等待回调..." );
    }

    /**
     * Prefers the IMEI stored by getCnOaId when non-empty, otherwise DeviceIdentifier's pseudo ID,
     * and delivers in both branches.
     */
    private void getReplaceId() {
        if (!TextUtils.isEmpty(brIdSupplier.getImei())) {
            // 1. 先获取IMEI
            Log.w(TAG, "REID 使用IMEI代替OAID");
            brIdSupplier.setOaid(brIdSupplier.getImei());
            callback(brIdSupplier);
        } else {
            // 2. 最后采用的是获取硬件ID
            Log.w(TAG, "REID 使用硬件ID代替OAID");
            brIdSupplier.setOaid(DeviceIdentifier.getPseudoID());
            callback(brIdSupplier);
        }
    }

    /**
     * Reads the asset line by line and rejoins with '\n', so the result ends with a newline;
     * returns "" when opening or reading throws IOException.
     */
    public static String loadPemFromAssetFile(Context context, String crtFile){

        BufferedReader br;
        InputStreamReader isr;
        String line;
        StringBuilder result = new StringBuilder();

        try {
            AssetManager assetManager = context.getAssets();
            InputStream is = assetManager.open(crtFile);

            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            while ((line = br.readLine()) != null) {
                result.append(line).append('\n');
            }
            return result.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
        }
        return "";
    }
    public long getTimeConsume() {
        return (endTimeMillis - startTimeMillis);
    }

    /**
     * A failed library load is only logged and does not change isArchSupport. The ABI is read
     * through reflection on android.os.SystemProperties.get(key, default).
     */
    public String loadLibrary(String libName){
        try {
            System.loadLibrary(libName);
            Log.e(TAG,"loadLibrary success:" + libName);
        } catch (Throwable throwable) {
            Log.e(TAG,"loadLibrary error", throwable);
        }
        try {
            String properyCpu = "ro.product.cpu.abi";
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method methodGet = systemProperties.getMethod("get", String.class, String.class);
            // get is static, so the receiver argument is ignored; a missing property yields "",
            // which contains no "x86" and so counts as supported.
            String cpu = (String)methodGet.invoke(systemProperties, properyCpu, "");
            Log.e(TAG,"cpu:" + cpu);
            // cpu 架构为x86时视为不支持
            if(cpu.contains("x86")){
                isArchSupport = false;
            }else{
                isArchSupport = true;
            }
        } catch (Throwable throwable) {
            Log.e(TAG,"loadLibrary error", throwable);
        }
        // The returned text only describes the result; callers needing the flag use isArchSupport.
        if(!isArchSupport){
            return "Arch: x86" + "\n";
        }else{
            return "Arch: Not x86";
        }
    }

    public boolean isArchSupport()
    {
        return isArchSupport;
    }

    public interface AppIdsUpdater {

        /**
         * 业务调用的回调
         *
         * @param supplier Id接口
         */
        void onIdsValid(BRIdSupplier supplier);
    }
}
