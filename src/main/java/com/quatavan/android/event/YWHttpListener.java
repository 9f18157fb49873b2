/*
 * Adapts OkHttp's Callback to two methods. onResponse buffers the whole body on the network thread
 * and wraps it in a new Response. deliver then posts to the main thread, where an error goes to
 * onFailure and anything else runs onSuccess. checkSuccess unpacks the server envelope into a
 * Result that holds its data object.
 */
package com.quatavan.android.event;

import com.quatavan.android.utils.YWUtils;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reply handler for YWUtils.httpGet/httpPost. The body is read on the network thread, then
 * onSuccess runs on the main thread; an HTTP error, a network error or anything thrown by
 * onSuccess (checkSuccess included) goes to onFailure.
 */
public abstract class YWHttpListener implements Callback {

    /** 服务器成功代码 */
    private static final int SUCCESS = 1;

    protected abstract void onSuccess(Response response) throws Throwable;

    protected abstract void onFailure(Throwable throwable, String msg);

    /**
     * Reads the reply envelope {"code", "msg", "data"} and throws with its msg unless the code is
     * success.
     */
    protected Result checkSuccess(Response response) throws Throwable {
        // string() consumes the buffered body, so checkSuccess can read a given Response only
        // once.
        JSONObject json = new JSONObject(response.body().string());
        // optInt gives 0 for a missing or non-numeric code, so such a reply fails too. For
        // example, {"code":0,"msg":"bad"} throws with the message "bad".
        if (json.optInt("code") != SUCCESS) {
            throw new IllegalStateException(json.optString("msg"));
        }
        // optJSONObject gives null for missing or non-object data, so getData() can be null. A
        // caller that dereferences it ends in onFailure through deliver's catch.
        return new Result(json.optJSONObject("data"));
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(null, e);
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // The body is read here, off the main thread, and replaced by an in-memory copy. The
        // original stream is consumed by string() and cannot be read again later.
        ResponseBody body = response.body();
        Response read;
        try {
            read = response.newBuilder()
                    .body(ResponseBody.create(body.string(), body.contentType()))
                    .build();
        } catch (IOException e) {
            deliver(null, e);
            return;
        }
        // A non-2xx reply keeps its body but goes to onFailure with a message such as "HTTP 404".
        // onSuccess runs only for successful codes.
        deliver(read, response.isSuccessful() ? null : new IOException("HTTP " + response.code()));
    }

    /**
     * Every outcome passes through here, so each call produces one callback, always on the main
     * thread. Anything thrown by onSuccess becomes onFailure, and anything thrown by onFailure is
     * logged by Worker.run.
     */
    private void deliver(final Response response, final Throwable error) {
        YWUtils.mainThread(new YWUtils.Worker() {
            @Override
            protected void onRunning() {
                if (error != null) {
                    onFailure(error, error.getMessage());
                    return;
                }
                try {
                    onSuccess(response);
                } catch (Throwable t) {
                    onFailure(t, t.getMessage());
                }
            }
        });
    }

    /**
     * Wraps the envelope's data object, which can be null. The constructor is package-private.
     */
    public static class Result {

        private final JSONObject data;

        Result(JSONObject data) {
            this.data = data;
        }

        public JSONObject getData() {
            return data;
        }
    }
}
