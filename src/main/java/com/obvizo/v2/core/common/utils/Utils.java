package com.obvizo.v2.core.common.utils;

import android.graphics.Color;

public class Utils {
    public static boolean isStringValid(String string) {
        return string != null && !string.isEmpty();
    }

    /** A settings colour ("#RRGGBB" or "#AARRGGBB"); 0 when it is absent. */
    public static int parseColor(String color) {
        return isStringValid(color) ? Color.parseColor(color) : 0;
    }
}
