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

/** Keeps the tracks' large thumbnails in memory, fetched by URL off the main thread. */
public class AlbumArtCache {
    private static final String        TAG       = AlbumArtCache.class.getSimpleName();
    private static final AlbumArtCache sInstance = new AlbumArtCache();

    private final Map<String, Bitmap> mBigImages = new ConcurrentHashMap<>();

    public interface FetchListener {
        void onFetched(String url, Bitmap bitmap);
    }

    public static AlbumArtCache getInstance() {
        return sInstance;
    }

    public Bitmap getBigImage(String url) {
        return mBigImages.get(url);
    }

    /** Fetches the image, keeps it and calls the listener back on the main thread. */
    public void fetch(final String url, final FetchListener listener) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (InputStream in = new URL(url).openStream()) {
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    if (bitmap == null) {
                        return;
                    }
                    mBigImages.put(url, bitmap);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onFetched(url, bitmap);
                        }
                    });
                } catch (IOException e) {
                    GBLog.i(TAG, "can't fetch " + url + ": " + e);
                }
            }
        }).start();
    }
}
