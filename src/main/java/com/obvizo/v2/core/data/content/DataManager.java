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
        mContext = context.getApplicationContext();
    }

    /**
     * The image that the settings name by URL, shipped in the assets under the URL's file name;
     * null when there is none.
     */
    public Drawable getSettingsDrawable(String url) {
        Bitmap bitmap = getSettingsBitmap(url);
        return bitmap == null ? null : new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * The settings image scaled to width x height, or a plain drawable of the colour when there is
     * no image. The two middle arguments are not used by this drawable.
     */
    public static Drawable getDefaultDrawableRecized(String url, int color, int left, int top, int width, int height) {
        Bitmap bitmap = sInstance.getSettingsBitmap(url);
        if (bitmap == null) {
            return new ColorDrawable(color);
        }
        return new BitmapDrawable(sInstance.mContext.getResources(),
                Bitmap.createScaledBitmap(bitmap, width, height, true));
    }

    private Bitmap getSettingsBitmap(String url) {
        if (!Utils.isStringValid(url)) {
            return null;
        }
        try (InputStream in = mContext.getAssets().open(Uri.parse(url).getLastPathSegment())) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
