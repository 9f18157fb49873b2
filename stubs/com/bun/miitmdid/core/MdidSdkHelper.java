package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/**
 * Stand-in for the MSA device-identifier SDK (an AAR with a native library, not on Maven Central).
 * It answers as a device without that service: the certificate is refused and InitSdk returns
 * "device not supported" without calling the listener, so DemoHelper takes its fallback.
 */
public class MdidSdkHelper {

    public static final int SDK_VERSION_CODE = 20230516;
    /** 设备不支持 */
    private static final int DEVICE_NOT_SUPPORTED = 1008612;

    public static boolean InitCert(Context context, String pem) {
        return false;
    }

    /**
     * No lookup runs here, so there is nothing to time out.
     */
    public static void setGlobalTimeout(long ms) {
    }

    /**
     * The log and identifier flags are ignored here, while the real SDK honours them.
     */
    public static int InitSdk(Context context, boolean logOn, boolean getOaid, boolean getVaid, boolean getAaid,
                              IIdentifierListener listener) {
        return DEVICE_NOT_SUPPORTED;
    }
}
