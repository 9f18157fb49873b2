package com.quatavan.android.data;

/**
 * Fixed values of the QuataVan layer.
 */
public class QuataVanConfig {

    /**
     * ID of the APK Signing Block entry that carries the Walle channel ({"channel": "..."}).
     */
    public static int walleChannel = 0x71777777;
}
