/*
 * Reads a gradient setting's enabled flag and two colours once, and paints a text view's glyphs
 * with a vertical linear gradient.
 */
package com.obvizo.v2.core.data.models.settings;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import com.obvizo.v2.core.common.utils.Utils;

import org.json.JSONObject;

public class GBSettingsGradient {
    private final boolean mEnabled;
    private final int     mStartColor;
    private final int     mEndColor;

    public GBSettingsGradient(JSONObject gradient) {
        // False when the key is absent.
        mEnabled = gradient.optBoolean("enabled");
        mStartColor = Utils.parseColor(gradient.optString("startColor", null));
        mEndColor = Utils.parseColor(gradient.optString("endColor", null));
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void applyTo(TextView view) {
        // Runs top to bottom over one line height; CLAMP extends the edge colours beyond it, so
        // the lines below take the end colour, and missing colours (0) are transparent.
        view.getPaint().setShader(new LinearGradient(0, 0, 0, view.getLineHeight(),
                mStartColor, mEndColor, Shader.TileMode.CLAMP));
    }
}
