/*
 * A singleton that loads a JSON object from assets on init and serves its values by key. Any read
 * or parse failure leaves an empty object, so lookups then return null.
 */
package com.yw;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The app's channel params, read once from the JSON object in assets/yw_params.json ("flag": the
 * channel code; "channel": the channel class QuataVanApi builds). A missing file gives no params.
 */
public class ParamsManager {

    private static final String TAG = "ParamsManager";
    private static final String FILE_NAME = "yw_params.json";
    private static final ParamsManager instance = new ParamsManager();
    private JSONObject params;

    public static ParamsManager getInstance() {
        return instance;
    }

    /**
     * True after any init call, even one whose file was missing or unreadable, because failure
     * still sets an empty object.
     */
    public boolean isInit() {
        return params != null;
    }

    public void init(Context context) {
        try (InputStream in = context.getAssets().open(FILE_NAME)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the copy.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            params = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            Log.e(TAG, "load " + FILE_NAME + " failed", e);
            params = new JSONObject();
        }
    }

    /**
     * The value under key, or null when it is absent.
     */
    public Object getParam(String key) {
        // init must run first, because params is null until then.
        return params.opt(key);
    }

    public String getStringParam(String key) {
        Object value = getParam(key);
        // Non-string values are returned as their text; for example, a number 3 gives "3".
        return value == null ? null : String.valueOf(value);
    }
}
