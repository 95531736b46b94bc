/*
 * Enumerations whose constant names must match the type and template strings in the settings
 * exactly.
 */
package com.obvizo.v2.data;

public class SettingsConstants {
    public enum ModuleType { LIVE, MUSIC }

    public enum CategoryTemplate { CIRCLEBAND, DROPDOWN, TABS }
}
