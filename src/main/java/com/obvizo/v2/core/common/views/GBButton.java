/*
 * Button whose text style comes from a GBSettingsFont and whose background is a new
 * GradientDrawable filled with one colour. styleButton also sets the text colour and an optional
 * gradient type.
 */
package com.obvizo.v2.core.common.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.obvizo.v2.core.data.models.settings.GBSettingsFont;

public class GBButton extends Button {
    public GBButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGBSettingsFont(GBSettingsFont font) {
        font.applyTo(this);
    }

    public void styleButton(int backgroundColor, Integer gradientType, int textColor) {
        // A new drawable on each call, so buttons never share the state of one background.
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        // Null leaves the drawable's default gradient type in place.
        if (gradientType != null) {
            background.setGradientType(gradientType);
        }
        setBackground(background);
        setTextColor(textColor);
    }
}
