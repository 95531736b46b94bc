/*
 * Opens the app's screen. It loads the settings, readies the asset loader, and takes a section id
 * from the launch link, or the first section when the link has none. That section's big navbar is
 * then shown as the only content.
 */
package com.obvizo.v2.core.common.activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.core.data.content.DataManager;
import com.obvizo.v2.data.Settings;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Shows the navbar of the section its link names ("<scheme>#!section=<id>&item=<id>"), else the first. */
public class SplashscreenActivity extends Activity {
    /**
     * Captures the text after "section=" up to the next ampersand, so "#!section=live&item=onair"
     * yields "live" and the item part is ignored.
     */
    private static final Pattern SECTION = Pattern.compile("section=([^&]+)");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings.load must run before getFirstSectionId below, which reads the loaded sections;
        // repeat calls return at once.
        Settings.load(this);
        DataManager.instance().init(this);

        // String.valueOf turns a missing data URI into the text "null", which holds no match, so
        // the first section is used.
        Matcher link = SECTION.matcher(String.valueOf(getIntent().getDataString()));
        String sectionId = link.find() ? link.group(1) : Settings.getFirstSectionId();

        NavbarBig navbar = new NavbarBig(this);
        navbar.initNavbar(sectionId, 0);
        LinearLayout layout = new LinearLayout(this);
        layout.addView(navbar);
        setContentView(layout);
    }
}
