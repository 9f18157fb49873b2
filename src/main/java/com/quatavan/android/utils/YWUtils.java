/*
 * Gathers the shared plumbing of the layer. One OkHttpClient sends every GET and POST with the
 * common codes and OAID merged in. Replies go to YWHttpListener, which returns to the main thread
 * through the shared main-looper Handler and Worker. The remaining helpers decide emptiness, read
 * manifest meta-data, and walk the ZIP end record and signing block of the installed APK to read
 * its channel entry.
 */
package com.quatavan.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.quatavan.android.core.SdkSettings;
import com.quatavan.android.event.YWHttpListener;

import org.json.JSONObject;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Helpers of the QuataVan layer: HTTP off the main thread (replies back on it), the main thread,
 * manifest meta-data and the Walle channel of the installed APK.
 */
public class YWUtils {

    /**
     * One client serves every call, so all requests share its connection pool and dispatcher
     * threads.
     */
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final String APK_SIG_BLOCK_MAGIC = "APK Sig Block 42";

    /**
     * Null, zero-length text and empty maps or collections count as empty. Every other object is
     * not empty, including 0, false and a blank string of spaces.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        }
        if (value instanceof Map) {
            return ((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof Collection) {
            return ((Collection<?>) value).isEmpty();
        }
        return false;
    }

    public static void httpGet(String url, YWHashMap param, YWHttpListener httpListener) {
        // Parameters become URL query parameters encoded by HttpUrl. HttpUrl.get throws
        // IllegalArgumentException for a malformed URL before anything is sent.
        HttpUrl.Builder builder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, Object> entry : withCommon(param).entrySet()) {
            builder.addQueryParameter(entry.getKey(), text(entry.getValue()));
        }
        client.newCall(new Request.Builder().url(builder.build()).build()).enqueue(httpListener);
    }

    public static void httpPost(String url, YWHashMap param, YWHttpListener httpListener) {
        // Parameters become a form-encoded body. enqueue runs the call on OkHttp's threads and
        // returns at once.
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : withCommon(param).entrySet()) {
            body.add(entry.getKey(), text(entry.getValue()));
        }
        client.newCall(new Request.Builder().url(url).post(body.build()).build()).enqueue(httpListener);
    }

    /**
     * Every request also carries the channel codes and the OAID; the caller's own values win.
     */
    private static YWHashMap withCommon(YWHashMap param) {
        SdkSettings settings = SdkSettings.getInstance();
        YWHashMap all = new YWHashMap("platformCode", settings.getPlatformCode())
                .put("sdkCode", settings.getSdkCode())
                .put("channelCode", settings.getChannelCode())
                .put("oaid", settings.getOaid());
        // putAll runs after the common values, so a key in param overrides them. param must be
        // non-null.
        all.putAll(param);
        return all;
    }

    private static String text(Object value) {
        // Null becomes "" rather than "null", so an unset code is sent as an empty field.
        return value == null ? "" : String.valueOf(value);
    }

    public static void mainThread(Worker worker) {
        // Posts even when already on the main thread, so the worker always runs later, never
        // inline.
        mainHandler.post(worker);
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            // Any meta-data type comes back as its String.valueOf text; for example, an integer 5
            // becomes "5". No meta-data, a missing key or an unknown package all give the default.
            return value == null ? defaultValue : String.valueOf(value);
        } catch (PackageManager.NameNotFoundException e) {
            return defaultValue;
        }
    }

    /**
     * Reads the "channel" of the JSON stored under blockId in the APK Signing Block; null when the
     * APK has none.
     */
    public static String readWalleChannel(Context context, int blockId) {
        // Opens the installed base APK read-only. try-with-resources closes it on every return.
        try (RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            // End of central directory: the last record with its signature.
            long eocd = apk.length() - 22;
            // Scans backward one byte at a time from the last place a 22-byte minimal end record
            // can start, which also steps past any trailing ZIP comment. The signature is compared
            // as a little-endian int.
            while (eocd >= 0 && readInt(apk, eocd) != 0x06054b50) {
                eocd--;
            }
            // Offset 16 of the end record holds the central directory's start. The mask keeps it
            // as an unsigned 32-bit value, so 0xFFFFFFF0 stays 4294967280 instead of going
            // negative.
            long cdOffset = readInt(apk, eocd + 16) & 0xffffffffL;
            // The signing block ends just before the central directory with a 16-byte magic.
            // Without that magic the APK has no block, and null is returned.
            if (!APK_SIG_BLOCK_MAGIC.equals(new String(read(apk, cdOffset - 16, 16), StandardCharsets.US_ASCII))) {
                return null;
            }
            // ID-value pairs lie between the block's leading size and its trailing size + magic.
            long pos = cdOffset - readLong(apk, cdOffset - 24);
            // The size at cdOffset - 24 leaves out the block's leading 8-byte size, so cdOffset
            // minus it lands on the first pair. Each pair is an 8-byte length, a 4-byte ID and
            // length - 4 bytes of value, and pos moves 8 + length to the next pair.
            while (pos < cdOffset - 24) {
                long length = readLong(apk, pos);
                if (readInt(apk, pos + 8) == blockId) {
                    // The value starts after the 8-byte length and 4-byte ID; for example, a
                    // length of 24 gives 20 bytes at pos + 12. A missing "channel" key returns
                    // null through optString's fallback.
                    String value = new String(read(apk, pos + 12, (int) length - 4), StandardCharsets.UTF_8);
                    return new JSONObject(value).optString("channel", null);
                }
                pos += 8 + length;
            }
        } catch (Exception e) {
            YWLogger.w(e, "readWalleChannel");
        }
        return null;
    }

    private static byte[] read(RandomAccessFile file, long pos, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(pos);
        file.readFully(bytes);
        return bytes;
    }

    private static int readInt(RandomAccessFile file, long pos) throws IOException {
        // ZIP and signing-block fields are little-endian, so the buffer order is set before
        // reading.
        return ByteBuffer.wrap(read(file, pos, 4)).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static long readLong(RandomAccessFile file, long pos) throws IOException {
        return ByteBuffer.wrap(read(file, pos, 8)).order(ByteOrder.LITTLE_ENDIAN).getLong();
    }

    /**
     * A Runnable whose work may throw; run() logs what it throws.
     */
    public static abstract class Worker implements Runnable {

        protected abstract void onRunning() throws Throwable;

        @Override
        public void run() {
            try {
                onRunning();
            } catch (Throwable throwable) {
                YWLogger.w(throwable, "Worker");
            }
        }
    }
}
