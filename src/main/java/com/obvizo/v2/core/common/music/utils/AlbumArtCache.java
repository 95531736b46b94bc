/*
 * Process-wide cache of decoded album art, keyed by URL. fetch downloads and decodes on a new
 * thread, stores the bitmap, and posts the caller's callback to the main thread. getBigImage only
 * reads the map and never fetches.
 */
package com.obvizo.v2.core.common.music.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.obvizo.v2.core.common.utils.GBLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AlbumArtCache {
    private static final String TAG = AlbumArtCache.class.getSimpleName();
    private static final AlbumArtCache sInstance = new AlbumArtCache();

    /**
     * Concurrent because fetch threads write while the main thread reads; entries are never
     * removed.
     */
    private final Map<String, Bitmap> mBigImages = new ConcurrentHashMap<>();

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    public Bitmap getBigImage(String url) {
        return mBigImages.get(url);
    }

    public void fetch(final String url, final Runnable onLoaded) {
        // Bound to the main looper, so onLoaded always runs on the main thread, whatever thread
        // called fetch.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, even for a URL already being fetched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for data it cannot decode; then nothing is cached
                    // and onLoaded does not run.
                    if (bitmap != null) {
                        mBigImages.put(url, bitmap);
                        mainHandler.post(onLoaded);
                    }
                } catch (IOException e) {
                    GBLog.i(TAG, "can't fetch " + url + ": " + e);
                }
            }
        }).start();
    }
}
