/*
 * String checks and colour parsing in which null or empty input means the colour 0, which is
 * transparent.
 */
package com.obvizo.v2.core.common.utils;

import android.graphics.Color;

public class Utils {
    public static boolean isStringValid(String string) {
        return string != null && !string.isEmpty();
    }

    public static int parseColor(String color) {
        return isStringValid(color) ? Color.parseColor(color) : 0;
    }
}
