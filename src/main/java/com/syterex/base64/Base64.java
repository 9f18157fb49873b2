/*
 * Converts UTF-8 text to Base64 and back through android.util.Base64, with no line breaks in the
 * encoded output.
 */
package com.syterex.base64;

import java.nio.charset.StandardCharsets;

/**
 * UTF-8 text to and from Base64, on android.util.Base64: encoding has no line breaks (as the relay
 * expects), decoding accepts them.
 */
public class Base64 {

    public static String encode(String text) {
        return android.util.Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), android.util.Base64.NO_WRAP);
    }

    public static String decode(String text) {
        // Malformed Base64 makes android.util.Base64.decode throw IllegalArgumentException, and
        // byte sequences that are not valid UTF-8 become replacement characters in the result.
        return new String(android.util.Base64.decode(text, android.util.Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
