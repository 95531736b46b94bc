/*
 * Reads a font setting's colour, size and family once and applies them to a text view.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.Typeface;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

public class GBSettingsFont {
    private final int    mColor;
    private final float  mSize;
    private final String mFamily;

    public GBSettingsFont(JSONObject font) {
        // A missing colour gives 0, so applyTo then makes the text transparent.
        mColor = Utils.parseColor(font.optString("color", null));
        // Size 0 means unset; applyTo changes the size only when it is positive, in setTextSize's
        // default unit (sp).
        mSize = (float) font.optDouble("size", 0);
        mFamily = font.optString("family", null);
    }

    public int getColor() {
        return mColor;
    }

    public void applyTo(TextView view) {
        view.setTextColor(mColor);
        if (mSize > 0) {
            view.setTextSize(mSize);
        }
        if (mFamily != null) {
            // Typeface.create falls back to the default family for a name it does not know.
            view.setTypeface(Typeface.create(mFamily, Typeface.NORMAL));
        }
    }
}
