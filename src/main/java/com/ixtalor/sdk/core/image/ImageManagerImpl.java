/*
 * Loads pictures from URLs into ImageViews through one shared instance. bind shows a cached bitmap
 * at once; otherwise it clears the view and has one of three pool threads download and decode the
 * picture, store it in a memory cache, and post it to the main thread. The URL tag, set first in
 * bind, is what the posted result is checked against.
 */
package com.ixtalor.sdk.core.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtalor.sdk.core.util.LogHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 网络图片加载：在后台线程下载解码，在主线程显示
 * <p>
 * The view is tagged with its URL; a result that arrives after the view was bound to another URL
 * (a recycled list row) is dropped.
 */
public class ImageManagerImpl {

    private static final ImageManagerImpl manager = new ImageManagerImpl();

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sized in bytes: the limit is an eighth of the heap limit and each entry counts its bitmap's
     * byte count, e.g. a 256 MB heap allows 32 MB of bitmaps.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
            (int) (Runtime.getRuntime().maxMemory() / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    public static ImageManagerImpl with() {
        return manager;
    }

    public void bind(ImageView view, String url) {
        bind(view, url, null);
    }

    /**
     * The view is cleared while loading and when loading fails; options sets no placeholder.
     */
    public void bind(final ImageView view, final String url, ImageOptions options) {
        view.setTag(url);
        // An empty or null URL skips the cache and only clears the view.
        Bitmap cached = TextUtils.isEmpty(url) ? null : cache.get(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                if (bitmap != null) {
                    // Failed loads are not cached, so the next bind for that URL tries again.
                    cache.put(url, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the main thread, where bind also sets the tag, so it
                        // compares against the view's latest binding.
                        if (!url.equals(view.getTag())) {
                            return;
                        }
                        if (bitmap != null) {
                            view.setImageBitmap(bitmap);
                        } else {
                            view.setImageDrawable(null);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Fifteen seconds each, for connecting and for reading.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogHelper.e("图片加载失败：" + url + " " + e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
