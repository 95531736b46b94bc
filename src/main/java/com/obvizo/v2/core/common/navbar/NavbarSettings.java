/*
 * Typed reads of a section's navbar settings, each a fixed key path under the section's "navbar"
 * object, passed on to Settings. Colours go through Utils.parseColor, so a missing colour reads as
 * 0, which is fully transparent. Font and gradient objects fall back to an empty JSONObject, so
 * their models get defaults instead of null. Missing strings come back null, and missing ints and
 * booleans come back as 0 and false.
 */
package com.obvizo.v2.core.common.navbar;

import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.core.data.models.settings.GBSettingsFont;
import com.obvizo.v2.core.data.models.settings.GBSettingsGradient;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;

public class NavbarSettings {
    /**
     * Anything that is not a JSON object, a missing key included, becomes an empty object, so
     * GBSettingsFont and GBSettingsGradient never receive null.
     */
    private static JSONObject getObject(String sectionId, String... path) {
        Object value = Settings.get(sectionId, path);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /**
     * A missing or empty colour string gives 0; a malformed one makes Color.parseColor throw
     * IllegalArgumentException.
     */
    private static int getColor(String sectionId, String... path) {
        return Utils.parseColor(Settings.getString(sectionId, path));
    }

    public static int getGbsettingsSectionsNavbarBackgroundcolor(String sectionId) {
        return getColor(sectionId, "navbar", "backgroundColor");
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarBackgroundcolorgradient(String sectionId) {
        return new GBSettingsGradient(getObject(sectionId, "navbar", "backgroundColorGradient"));
    }

    public static int getGbsettingsSectionsNavbarEffect(String sectionId) {
        // Gives 0 when the value is absent or not a number; a fractional value is cut down, so 2.9
        // reads as 2.
        return Settings.getInt(sectionId, "navbar", "effect");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarTitlefont(String sectionId) {
        return new GBSettingsFont(getObject(sectionId, "navbar", "titleFont"));
    }

    public static GBSettingsGradient getGbsettingsSectionsNavbarTitlefontColorgradient(String sectionId) {
        // Nested inside titleFont and read apart from the font's own colour.
        return new GBSettingsGradient(getObject(sectionId, "navbar", "titleFont", "colorGradient"));
    }

    public static String getGbsettingsSectionsNavbarTitleimageImageUrl(String sectionId) {
        // Four levels deep; a missing level anywhere on the path gives null.
        return Settings.getString(sectionId, "navbar", "titleImage", "image", "url");
    }

    public static boolean getGbsettingsSectionsNavbarShowTitle(String sectionId) {
        // True only for a JSON true; the string "true" reads as false.
        return Settings.getBoolean(sectionId, "navbar", "showTitle");
    }

    public static String getGbsettingsSectionsNavbarTitle(String sectionId) {
        return Settings.getString(sectionId, "navbar", "title");
    }

    public static String getGbsettingsSectionsNavbarBaseline(String sectionId) {
        return Settings.getString(sectionId, "navbar", "baseline");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarBaselineFont(String sectionId) {
        return new GBSettingsFont(getObject(sectionId, "navbar", "baselineFont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonTitle(String sectionId) {
        return Settings.getString(sectionId, "navbar", "actionButton", "title");
    }

    public static GBSettingsFont getGbsettingsSectionsNavbarActionbuttonTitlefont(String sectionId) {
        return new GBSettingsFont(getObject(sectionId, "navbar", "actionButton", "titleFont"));
    }

    public static String getGbsettingsSectionsNavbarActionbuttonUrl(String sectionId) {
        return Settings.getString(sectionId, "navbar", "actionButton", "url");
    }

    public static int getGbsettingsSectionsNavbarActionbuttonBackgroundcolor(String sectionId) {
        // Two levels below navbar, inside actionButton; its alpha is kept as written, so
        // "#800D47A1" gives 0x800D47A1.
        return getColor(sectionId, "navbar", "actionButton", "backgroundColor");
    }

    public static String getGbsettingsSectionsNavbarEffectbackgroundimageImageUrl(String sectionId) {
        return Settings.getString(sectionId, "navbar", "effectBackgroundImage", "image", "url");
    }

    public static int getGbsettingsSectionsNavbarBorderheight(String sectionId) {
        // 0 when unset, in the same units the navbar applies it in.
        return Settings.getInt(sectionId, "navbar", "borderHeight");
    }

    public static int getGbsettingsSectionsNavbarBorderColor(String sectionId) {
        return getColor(sectionId, "navbar", "borderColor");
    }
}
