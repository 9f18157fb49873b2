package com.syterex.github.gzuliyujiang.oaid;

import android.content.Context;

/**
 * Stand-in for the relocated open-source OAID library's OAID lookup. It answers as a device
 * without an OAID service: not supported, and a lookup ends in onOAIDGetError.
 */
public class DeviceID {

    public static boolean supportedOAID(Context context) {
        return false;
    }

    public static void getOAID(Context context, IGetter getter) {
        getter.onOAIDGetError(new UnsupportedOperationException("OAID not supported"));
    }
}
