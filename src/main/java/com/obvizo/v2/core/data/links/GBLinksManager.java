/*
 * Singleton that checks whether a link uses the app's own scheme and, if it does, opens the splash
 * screen with that link.
 */
package com.obvizo.v2.core.data.links;

import android.content.Intent;
import android.net.Uri;

import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

public class GBLinksManager {
    private static final GBLinksManager sInstance = new GBLinksManager();

    public static GBLinksManager instance() {
        return sInstance;
    }

    /** Opens a link of the app's own scheme in the app, as the notification does. */
    public boolean processInternalLink(String link, GBLinkContextBundle bundle) {
        // Null or foreign links return false and start nothing, leaving the caller to handle them.
        if (link == null || !link.startsWith(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME)) {
            return false;
        }
        // The whole link travels as the intent data, and the splash screen reads its section id
        // from there.
        bundle.context.startActivity(new Intent(bundle.context, SplashscreenActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse(link)));
        return true;
    }
}
