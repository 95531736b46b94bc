/*
 * Singleton that loads settings images from the app's assets, using the last path segment of the
 * image URL as the asset name. init must be called first. getDefaultDrawableRecized scales such an
 * image to a given size, or falls back to a plain colour.
 */
package com.obvizo.v2.core.data.content;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obvizo.v2.core.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

public class DataManager {
    private static final DataManager sInstance = new DataManager();

    private Context mContext;

    public static DataManager instance() {
        return sInstance;
    }

    public void init(Context context) {
        // Only the application context is kept, so the activity passed in is not held.
        mContext = context.getApplicationContext();
    }

    /** A settings image, in the assets under its URL's file name. */
    public BitmapDrawable getSettingsDrawable(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        // A URL ending in /img/banner.png opens the asset "banner.png"; a missing asset gives
        // null.
        try (InputStream in = mContext.getAssets().open(Uri.parse(url).getLastPathSegment())) {
            return new BitmapDrawable(mContext.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            return null;
        }
    }

    public static Drawable getDefaultDrawableRecized(String url, int color, int left, int top, int width, int height) {
        BitmapDrawable image = sInstance.getSettingsDrawable(url);
        // A missing URL or asset falls back to a colour drawable, so the caller always gets a
        // drawable back.
        if (image == null) {
            return new ColorDrawable(color);
        }
        // Scaled to exactly width by height, ignoring the aspect ratio, with filtering on.
        return new BitmapDrawable(sInstance.mContext.getResources(),
                Bitmap.createScaledBitmap(image.getBitmap(), width, height, true));
    }
}
