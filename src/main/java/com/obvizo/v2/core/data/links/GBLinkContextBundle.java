/*
 * Holds the context, link and section handed to the links manager. Its fields are package-private,
 * so only code in this package, such as GBLinksManager, reads them, and instances come only from
 * the factory method.
 */
package com.obvizo.v2.core.data.links;

import android.content.Context;

public class GBLinkContextBundle {
    final Context context;
    final String link;
    final String sectionId;

    private GBLinkContextBundle(Context context, String link, String sectionId) {
        this.context = context;
        this.link = link;
        this.sectionId = sectionId;
    }

    public static GBLinkContextBundle createSectionContext(Context context, String link, String sectionId) {
        return new GBLinkContextBundle(context, link, sectionId);
    }
}
