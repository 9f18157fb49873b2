package com.syterex.github.gzuliyujiang.oaid;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the relocated open-source OAID library's device identifiers: no IMEI (not readable
 * on current Android), no Widevine ID, the ANDROID_ID from Settings, and a pseudo ID hashed from
 * the Build fields, stable for the device.
 */
public class DeviceIdentifier {

    /**
     * Nothing to set up: the getters read the system directly.
     */
    public static void register(Application app) {
    }

    public static String getIMEI(Context context) {
        return "";
    }

    public static String getWidevineID() {
        return "";
    }

    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPseudoID() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
