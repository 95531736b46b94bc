/*
 * Text view that hands its styling to the settings models: a font sets colour, size and family,
 * and a gradient puts a shader on the text paint.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;

public class GBTextView extends TextView {
    public GBTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    /**
     * The model installs its shader whether or not the gradient is enabled, and the shader stays
     * on the paint until it is replaced.
     */
    public void setGBSettingsGradient(GBSettingsGradient gradient) {
        gradient.applyTo(this);
    }
}
