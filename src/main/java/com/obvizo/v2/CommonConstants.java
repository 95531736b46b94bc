/*
 * Holds the custom URI scheme prefix that marks a link as belonging to the app itself.
 */
package com.obvizo.v2;

public class CommonConstants {
    public static final String DEEP_LINKING_CUSTOM_SCHEME = "iamlikewater://";
}
