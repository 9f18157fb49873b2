/*
 * Sends form-encoded POST requests and downloads the update package on one shared cached thread
 * pool, delivering every callback through TaskControllerImpl's post. post builds the form, runs
 * execute, logs through the tracker, and lets a PrepareCallback turn the raw text into its own
 * type. Any exception goes to onError; onCancelled is never called from here. getUpdateResult asks
 * the server for a download link and opens UpdateDialog. downloadApk streams the package to the
 * cache directory and reports progress as DownloadState values.
 */
package com.ixtalor.sdk.ui.data.api;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixtalor.sdk.core.callback.Callback;
import com.ixtalor.sdk.core.ex.HttpException;
import com.ixtalor.sdk.core.http.HttpLoggerWrapper;
import com.ixtalor.sdk.core.http.HttpMethod;
import com.ixtalor.sdk.core.http.RequestParams;
import com.ixtalor.sdk.core.http.app.RequestTracker;
import com.ixtalor.sdk.core.http.request.UriRequest;
import com.ixtalor.sdk.core.task.TaskControllerImpl;
import com.ixtalor.sdk.core.util.DeviceHelper;
import com.ixtalor.sdk.core.util.KeyValue;
import com.ixtalor.sdk.core.util.LogHelper;
import com.ixtalor.sdk.core.util.TextHelper;
import com.ixtalor.sdk.ui.common.UpdateDialog;
import com.ixtalor.sdk.ui.data.db.OptionManager;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络请求：表单 POST（UTF-8）在工作线程中发送，PrepareCallback.prepare 也在工作线程中解析，
 * onSuccess / onError 回到主线程
 */
public class ClientRequest {

    /**
     * Applied to both connect and read, so a stalled server fails after 15000 ms in either phase.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Volatile so that the double-checked lazy init in with publishes a fully built instance to
     * other threads.
     */
    private static volatile ClientRequest request;

    /**
     * Each request or download gets an idle or new thread, with no cap on concurrent requests.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /** 请求日志，仅调试模式输出 */
    private final RequestTracker tracker = HttpLoggerWrapper.with();

    public static ClientRequest with() {
        if (request == null) {
            synchronized (ClientRequest.class) {
                if (request == null) {
                    request = new ClientRequest();
                }
            }
        }
        return request;
    }

    /**
     * 无参数请求
     */
    public <T> void post(String url, Callback.CommonCallback<T> callback) {
        // Sends an empty form, so the request body is zero bytes.
        post(url, new HashMap<String, String>(), callback);
    }

    /**
     * @param url      接口地址（HostConstants）
     * @param params   表单参数
     * @param callback PrepareCallback 得到 prepare 的结果；其他 CommonCallback 的 onSuccess 得到返回原文。
     *                 HTTP 状态非 2xx 时 onError 收到 HttpException，prepare 抛出的异常也交给 onError
     */
    public <T> void post(final String url, final Map<String, String> params, final Callback.CommonCallback<T> callback) {
        // Only the URI is provided; the tracker uses this object to match the finished or failed
        // request.
        final UriRequest uriRequest = new UriRequest() {
            @Override
            public String getRequestUri() {
                return url;
            }
        };
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The map is copied into KeyValue pairs only for the tracker's RequestParams;
                    // execute encodes the map itself.
                    List<KeyValue> body = new ArrayList<>();
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        body.add(new KeyValue(entry.getKey(), entry.getValue()));
                    }
                    tracker.onStart(new RequestParams(url, HttpMethod.POST, new ArrayList<KeyValue>(), body));
                    String raw = execute(url, params);
                    tracker.onSuccess(uriRequest, raw);
                    // prepare runs inside this try, so a parse exception skips onSuccess and is
                    // reported through onError.
                    final T result = prepare(callback, raw);
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result);
                        }
                    });
                } catch (final Throwable ex) {
                    tracker.onError(uriRequest, ex, false);
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(ex, false);
                        }
                    });
                }
            }
        });
    }

    /**
     * Only a PrepareCallback converts the text. Any other callback gets the raw String cast to T,
     * so a plain CommonCallback must declare T as String.
     */
    @SuppressWarnings("unchecked")
    private <T> T prepare(Callback.CommonCallback<T> callback, String raw) throws Throwable {
        if (callback instanceof Callback.PrepareCallback) {
            return ((Callback.PrepareCallback<String, T>) callback).prepare(raw);
        }
        return (T) raw;
    }

    private String execute(String url, Map<String, String> params) throws IOException, HttpException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Null values are sent as empty strings rather than passed to URLEncoder. Example:
            // {token=abc, uid=null} encodes as token=abc&uid=, with entries in the map's iteration
            // order.
            String value = entry.getValue() != null ? entry.getValue() : "";
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        // Encoded to bytes first, so the exact length is known for fixed-length streaming.
        byte[] body = form.toString().getBytes("UTF-8");
        HttpURLConnection connection = open(url);
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Sends a Content-Length header and streams the body without buffering it.
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // The status is checked before reading, because getInputStream throws a plain
            // IOException on an error status and the HttpException message would be lost.
            checkStatus(connection);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                result.write(buffer, 0, n);
            }
            in.close();
            // Bytes are collected whole and decoded once, so multi-byte UTF-8 characters split
            // across 4096-byte reads stay intact.
            return result.toString("UTF-8");
        } finally {
            // Always disconnects, even when writing, the status check or reading throws.
            connection.disconnect();
        }
    }

    private HttpURLConnection open(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        return connection;
    }

    /**
     * 非 2xx 状态转为 HttpException，其消息直接展示给用户
     */
    private void checkStatus(HttpURLConnection connection) throws IOException, HttpException {
        int status = connection.getResponseCode();
        if (status < 200 || status >= 300) {
            String reason = connection.getResponseMessage();
            throw new HttpException("服务器异常(" + status + (TextHelper.isNotEmpty(reason) ? " " + reason : "") + ")");
        }
    }

    /**
     * 检查游戏新版本，有新版本时弹出不可取消的更新提示
     */
    public void getUpdateResult(final Activity activity) {
        Map<String, String> params = new HashMap<>();
        params.put("game_id", OptionManager.with().getGameId());
        // The installed package's versionCode is sent, or 0 when PackageManager can't find the
        // package.
        params.put("version_code", String.valueOf(getVersionCode(activity)));
        post(HostConstants.checkUpdate, params, new Callback.PrepareCallback<String, ResultBody<String>>() {
            @Override
            public ResultBody<String> prepare(String raw) throws Throwable {
                // Parses the reply by hand. A missing data object or download_link gives an empty
                // link, and absent code and msg become 0 and an empty string.
                JSONObject object = new JSONObject(raw);
                JSONObject data = object.optJSONObject("data");
                String link = data != null ? data.optString("download_link") : "";
                return ResultBody.create(link, object.optInt("code"), object.optString("msg"));
            }

            @Override
            public void onSuccess(ResultBody<String> result) {
                // 无下载链接表示已是最新版本
                if (result.getCode() == 1 && TextHelper.isNotEmpty(result.getData()) && !activity.isFinishing()) {
                    // Shown only while the activity is not finishing, because the reply can arrive
                    // after the user has left.
                    new UpdateDialog().showDialog(activity.getFragmentManager(), "UpdateDialog", UpdateDialog.toBundle(result.getData()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LogHelper.e("检查更新失败：" + ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                LogHelper.e("检查更新取消：" + cex.getMessage());
            }
        });
    }

    private static int getVersionCode(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * 下载安装包到缓存目录并安装，下载进度与按钮状态在主线程通知
     */
    public void downloadApk(final Activity activity, final String url, final OnDownloadListener listener) {
        // Posted before the worker starts, so the button turns disabled at 0% right away.
        postState(listener, new DownloadState(false, "正在下载 0%"));
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Always the same cache file, so each download overwrites the previous package.
                final File file = new File(activity.getCacheDir(), "update.apk");
                try {
                    HttpURLConnection connection = open(url);
                    try {
                        checkStatus(connection);
                        // getContentLength returns -1 when the server sends no length. The check
                        // below then never posts progress, so the button stays at 0% until the
                        // end.
                        long total = connection.getContentLength();
                        InputStream in = connection.getInputStream();
                        OutputStream out = new FileOutputStream(file);
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int percent = 0;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            // Posts only when the whole percentage rises, so at most about 100
                            // updates reach the main thread. Example: with a total of 1,000,000
                            // bytes, done = 15,000 gives 1%, and further chunks below 20,000 post
                            // nothing.
                            if (total > 0 && done * 100 / total > percent) {
                                percent = (int) (done * 100 / total);
                                postState(listener, new DownloadState(false, "正在下载 " + percent + "%"));
                            }
                        }
                        out.close();
                        in.close();
                    } finally {
                        connection.disconnect();
                    }
                    // The button is re-enabled with the install label first, then installation
                    // starts on the main thread.
                    TaskControllerImpl.with().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDownloadChanged(new DownloadState(true, "立即安装"));
                            DeviceHelper.installApk(activity, file);
                        }
                    });
                } catch (Exception e) {
                    // Any failure, including a non-2xx status, re-enables the button with a retry
                    // label.
                    LogHelper.e("下载失败：" + e.getMessage());
                    postState(listener, new DownloadState(true, "下载失败，点击重试"));
                }
            }
        });
    }

    /**
     * Every listener call goes through TaskControllerImpl's post instead of running on the
     * download thread.
     */
    private void postState(final OnDownloadListener listener, final DownloadState state) {
        TaskControllerImpl.with().post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadChanged(state);
            }
        });
    }

    /**
     * 安装包下载状态监听
     */
    public interface OnDownloadListener {
        void onDownloadChanged(DownloadState state);
    }

    /**
     * 下载状态：按钮是否可点击与按钮文字
     */
    public static class DownloadState {
        /**
         * True when the button can be tapped; false while a download is running.
         */
        public final boolean state;
        public final String text;

        public DownloadState(boolean state, String text) {
            this.state = state;
            this.text = text;
        }
    }
}
