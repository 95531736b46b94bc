/*
 * Loads the "sections" object of the bundled settings JSON once per process and answers lookups by
 * section id and key path. get walks the path and turns any missing or non-object step into null.
 * The typed getters map null or wrong types to null, false, 0 or an empty array. load must run
 * before any getter, because sSections is null until then.
 */
package com.obvizo.v2.data;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/** assets/settings.json; each getter spells the path it reads under gbsettings > sections > id. */
public class Settings {
    /**
     * Static, so the parsed sections are shared by every activity and the service, and a caller
     * that changes a returned array changes it for all of them.
     */
    private static JSONObject sSections;

    public static void load(Context context) {
        // Later calls return at once, so the file is read and parsed only once.
        if (sSections != null) {
            return;
        }
        try (InputStream in = context.getAssets().open("settings.json")) {
            // The \A delimiter (start of input) makes next() return the whole stream as one token.
            String json = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            sSections = new JSONObject(json).getJSONObject("gbsettings").getJSONObject("sections");
        } catch (IOException | JSONException e) {
            // A missing or malformed file cannot be recovered from; the unchecked exception stops
            // the calling component from being created.
            throw new IllegalStateException(e);
        }
    }

    public static Object get(String sectionId, String... path) {
        // For example, get("live", "navbar", "title") reads sections.live.navbar.title; if navbar
        // were a string, the next step would give null and so would the result.
        Object node = sSections.opt(sectionId);
        for (String key : path) {
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    public static String getString(String sectionId, String... path) {
        Object value = get(sectionId, path);
        // Non-string values come back as their JSON text, so 6 reads as "6".
        return value == null ? null : value.toString();
    }

    public static boolean getBoolean(String sectionId, String... path) {
        return Boolean.TRUE.equals(get(sectionId, path));
    }

    public static int getInt(String sectionId, String... path) {
        Object value = get(sectionId, path);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public static JSONArray getArray(String sectionId, String... path) {
        Object value = get(sectionId, path);
        return value instanceof JSONArray ? (JSONArray) value : new JSONArray();
    }

    public static String getFirstSectionId() {
        // The first key of Android's JSONObject, which keeps file order; with no sections the
        // iterator throws NoSuchElementException.
        return sSections.keys().next();
    }

    public static boolean getGbsettingsSectionsDisablenotificationplayer(String sectionId) {
        return getBoolean(sectionId, "disableNotificationPlayer");
    }

    public static boolean getGbsettingsSectionsLivenobufferwhenstopped(String sectionId) {
        return getBoolean(sectionId, "liveNoBufferWhenStopped");
    }

    public static SettingsConstants.ModuleType getGbsettingsSectionsType(String sectionId) {
        String type = getString(sectionId, "type");
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that is not in
        // ModuleType.
        return type == null ? null : SettingsConstants.ModuleType.valueOf(type);
    }

    public static SettingsConstants.CategoryTemplate getGbsettingsSectionsCategoriesTemplate(String sectionId) {
        String template = getString(sectionId, "categories", "template");
        return template == null ? null : SettingsConstants.CategoryTemplate.valueOf(template);
    }

    public static boolean getGbsettingsSectionsSubsectionsEnabled(String sectionId) {
        return getBoolean(sectionId, "subsections", "enabled");
    }

    public static int getGbsettingsSectionsSubsectionsCount(String sectionId) {
        // 0 when the titles array is absent or is not an array.
        return getArray(sectionId, "subsections", "titles").length();
    }

    public static String getGbsettingsSectionsSubsectionsTitle(String sectionId, int index) {
        // Gives null for an index past the end: with two titles, index 2 gives null.
        return getArray(sectionId, "subsections", "titles").optString(index, null);
    }

    public static JSONArray getGbsettingsSectionsTracks(String sectionId) {
        return getArray(sectionId, "tracks");
    }
}
