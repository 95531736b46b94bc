package com.obvizo.v2.core.common.navbar.templates;

import static com.obvizo.iamlikewater.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.iamlikewater.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NavbarBigTest {
    private static final String LIVE = "iamlikewater://#!section=live&item=onair";

    private static SplashscreenActivity start(String link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class);
        return Robolectric.buildActivity(SplashscreenActivity.class, intent.setData(link == null ? null : Uri.parse(link))).setup().get();
    }

    private static String shown(NavbarBig navbar, int id) {
        TextView view = navbar.findViewById(id);
        return view.isShown() ? view.getText().toString() : null;
    }

    private static Intent click(String link, int id) {
        SplashscreenActivity activity = start(link);
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTheFirstSectionsNavbar() {
        NavbarBig navbar = (NavbarBig) start(null).findViewById(containerNavBar).getParent();
        assertEquals("Albums", shown(navbar, template_navbar_title));
        assertNotNull(((TextView) navbar.findViewById(template_navbar_title)).getPaint().getShader());
        assertNull(shown(navbar, template_navbar_baseline));
        assertEquals("Website", shown(navbar, template_navbar_action_button));
        ImageView banner = navbar.findViewById(template_navbar_banner);
        assertEquals(640, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        assertEquals(6, navbar.findViewById(bottom_border).getHeight());
        assertEquals(navbar.getResources().getDimensionPixelSize(R.dimen.navbar_height), navbar.getHeight());
        assertFalse(navbar.isNavbarTranslucent());
    }

    @Test
    public void linkShowsItsSectionsTitleImageBaselineAndColour() {
        NavbarBig navbar = (NavbarBig) start(LIVE).findViewById(containerNavBar).getParent();
        assertNull(shown(navbar, template_navbar_title));
        assertTrue(navbar.findViewById(template_navbar_title_image).isShown());
        assertEquals("On air, day and night", shown(navbar, template_navbar_baseline));
        assertEquals(0xFF0D47A1, ((ColorDrawable) ((ImageView) navbar.findViewById(template_navbar_banner)).getDrawable()).getColor());
        assertTrue(navbar.isNavbarTranslucent());
        navbar.setBackgroundOverlayColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
    }

    @Test
    public void navbarTitleWithoutASubsectionIndexOrTabbedSubsections() {
        NavbarBig navbar = new NavbarBig(start(null));
        navbar.initNavbar("music", -1);
        assertEquals("Music", ((TextView) navbar.findViewById(template_navbar_title)).getText().toString());
        navbar.initNavbar("podcast", 0);
        assertEquals("Podcast", ((TextView) navbar.findViewById(template_navbar_title)).getText().toString());
        assertTrue(navbar.isNavbarTranslucent());
    }

    @Test
    public void actionButtonOpensAppLinksInTheAppAndOthersInTheBrowser() {
        Intent opened = click(LIVE, template_navbar_action_button);
        assertEquals(SplashscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("iamlikewater://#!section=music&item=t1", opened.getDataString());
        opened = click(null, template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.example.com/music", opened.getDataString());
    }

    @Test
    public void titleClickGoesHome() {
        Intent home = click(LIVE, template_navbar_title_image);
        assertEquals(SplashscreenActivity.class.getName(), home.getComponent().getClassName());
        assertNull(home.getData());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }
}
