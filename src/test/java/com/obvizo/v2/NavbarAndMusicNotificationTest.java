/*
 * Robolectric tests that build the splash screen from a link, or from none, and inspect the navbar
 * it shows. They then drive MusicService through the LaunchApp helpers and check the
 * notification's text, icon and foreground state. navbar builds the activity and climbs from the
 * container view to its NavbarBig parent. click returns the activity that a view's click starts.
 * play keeps the service controller in a field for later steps of the same test.
 */
package com.obvizo.v2;

import static com.obvizo.iamlikewater.LaunchApp.press;
import static com.obvizo.iamlikewater.LaunchApp.shown;
import static com.obvizo.iamlikewater.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.media.session.MediaControllerCompat;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvizo.iamlikewater.LaunchApp;
import com.obvizo.iamlikewater.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;
import com.obvizo.v2.core.common.navbar.templates.NavbarBig;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class NavbarAndMusicNotificationTest {
    /**
     * Link naming the live section; the item part plays no role in choosing the section.
     */
    private static final String LIVE = "iamlikewater://#!section=live&item=onair";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;

    private NavbarBig navbar(Intent intent) {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        // The navbar is reached as the parent of its container view, so the container must be a
        // direct child of it.
        return (NavbarBig) activity.findViewById(containerNavBar).getParent();
    }

    private NavbarBig navbar(String link) {
        // A null link builds an intent without data, which the splash screen treats as a request
        // for the first section.
        return navbar(new Intent(app, SplashscreenActivity.class).setData(link == null ? null : Uri.parse(link)));
    }

    private static String text(NavbarBig navbar, int id) {
        TextView view = navbar.findViewById(id);
        // Hidden views read as null, so assertNull checks that a field is not shown, not that it
        // is empty.
        return view.getVisibility() == TextView.VISIBLE ? view.getText().toString() : null;
    }

    private Intent click(String link, int id) {
        navbar(link).findViewById(id).performClick();
        // The next activity the application was asked to start, or null if the click started none.
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification play(String section) throws Exception {
        // The controller is kept so later steps can reach the running service and destroy it.
        service = LaunchApp.play(section);
        return press("");
    }

    private int largeIconWidth(Notification notification) {
        // Art is told apart by the decoded width of the large icon: 24 before any art is cached in
        // these assets, 40 for the banner file.
        return notification.getLargeIcon().loadDrawable(app).getIntrinsicWidth();
    }

    @Test
    public void startShowsTheFirstSectionsNavbar() {
        // The cast picks the String overload; null means no link.
        NavbarBig navbar = navbar((String) null);
        assertEquals("Albums", text(navbar, template_navbar_title));
        // The first section's title carries a gradient shader on its paint.
        assertNotNull(((TextView) navbar.findViewById(template_navbar_title)).getPaint().getShader());
        assertNull(text(navbar, template_navbar_baseline));
        assertEquals("Website", text(navbar, template_navbar_action_button));
        assertTrue(((ImageView) navbar.findViewById(template_navbar_banner)).getDrawable() instanceof BitmapDrawable);
        assertEquals(6, navbar.findViewById(bottom_border).getHeight());
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.navbar_height), navbar.getHeight());
        // The first section's background is opaque, so the navbar is not translucent.
        assertFalse(navbar.isNavbarTranslucent());
    }

    @Test
    public void linkShowsItsSectionsNavbarAndTheOverlayColoursIt() {
        NavbarBig navbar = navbar(LIVE);
        assertTrue(navbar.findViewById(template_navbar_title_image).isShown());
        assertEquals("On air, day and night", text(navbar, template_navbar_baseline));
        // The live banner is a plain colour drawable rather than a bitmap, unlike the first
        // section's.
        assertEquals(0xFF0D47A1, ((ColorDrawable) ((ImageView) navbar.findViewById(template_navbar_banner)).getDrawable()).getColor());
        assertTrue(navbar.isNavbarTranslucent());
        navbar.setBackgroundOverlayColor(Color.RED);
        // The overlay colour is expected on the container's background, not on the banner.
        assertEquals(Color.RED, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
        navbar = navbar("iamlikewater://#!section=podcast");
        assertEquals("Podcast", text(navbar, template_navbar_title));
        assertNull(text(navbar, template_navbar_action_button));
        assertTrue(navbar.isNavbarTranslucent());
    }

    @Test
    public void actionButtonOpensAppLinksInTheAppAndOthersInTheBrowser() {
        // The live action button holds an app link, so it opens the splash screen with that link
        // as its data.
        Intent opened = click(LIVE, template_navbar_action_button);
        assertEquals(SplashscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("iamlikewater://#!section=music&item=t1", opened.getDataString());
        // The first section's button holds an external URL, so it leaves the app through a view
        // intent.
        opened = click(null, template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/music", opened.getAction() + " " + opened.getData());
    }

    @Test
    public void titleClickGoesHome() {
        // The title image carries the logo listener, which starts a clear-top splash screen with
        // no data.
        Intent home = click(LIVE, template_navbar_title_image);
        assertEquals(SplashscreenActivity.class.getName() + " null " + Intent.FLAG_ACTIVITY_CLEAR_TOP,
                home.getComponent().getClassName() + " " + home.getData() + " " + home.getFlags());
    }

    @Test
    public void playPostsTheTracksNotificationWhoseTapOpensItsSection() throws Exception {
        Notification notification = play("live");
        assertEquals("Live radio / On air Pause", shown(notification));
        // Still in the foreground while playing.
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertEquals(48, largeIconWidth(notification));
        // The notification's content intent, relaunched, must open the live section's navbar.
        assertTrue(navbar(shadowOf(notification.contentIntent).getSavedIntent()).findViewById(template_navbar_title_image).isShown());
        // The podcast section posts no notification; this second play also replaces the stored
        // controller.
        assertNull(play("podcast"));
    }

    @Test
    public void buttonsDrivePlaybackAndTheNotificationFollows() throws Exception {
        play("music");
        // The buttons mirror setState's skip actions: next moves to index 1, where Previous and
        // Next both show, and prev returns to index 0, where only Next shows.
        assertEquals("River / The Streams Previous Pause Next ongoing", shown(press("next")));
        assertEquals("River / The Streams Previous Play Next", shown(press("pause")));
        assertEquals("River / The Streams Previous Pause Next ongoing", shown(press("play")));
        assertEquals("Rain / The Streams Pause Next ongoing", shown(press("prev")));
        // Stop goes through the session controller, so the following play prepares the current
        // track again in playCurrent while keeping its index.
        new MediaControllerCompat(app, service.get().getSessionToken()).getTransportControls().stop();
        press("play");
        assertEquals("River / The Streams Previous Pause Next ongoing", shown(press("next")));
    }

    @Test
    public void liveStopDropsTheBufferAndLeavesTheForeground() throws Exception {
        // The live notification's first action shows a stop icon rather than pause.
        assertEquals(R.drawable.ic_stop_white_24dp, play("live").actions[0].getIcon().getResId());
        press("stop");
        // The private player is read to check that the reset left it idle.
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void largeIconIsTheTracksArtOnceCached() throws Exception {
        // Before any art is cached, the large icon is the 24-wide default.
        assertEquals(24, largeIconWidth(play("music")));
        JSONObject track = Settings.getGbsettingsSectionsTracks("music").getJSONObject(1);
        String thumbnail = track.getString("largeThumbnail");
        // Points track 1's art at a local asset file so fetch can read it without a network; this
        // changes the shared settings array, which is restored below.
        track.put("largeThumbnail", new File("src/main/assets/banner.png").toURI().toString());
        Notification notification = press("next");
        // Polls up to 100 times at 20 ms (about 2 s) for the background fetch and its main-thread
        // callback to change the icon.
        for (int i = 0; i < 100 && largeIconWidth(notification) == 24; i++) {
            Thread.sleep(20);
            notification = press("");
        }
        // Restored before the assert, so a failure still leaves the shared settings unchanged for
        // other tests.
        track.put("largeThumbnail", thumbnail);
        assertEquals(40, largeIconWidth(notification));
    }

    @Test
    public void destroyingTheServiceRemovesTheNotification() throws Exception {
        play("music");
        // Runs onDestroy, which stops the notification and then releases the player and the
        // session.
        service.destroy();
        assertNull(press(""));
        // Nothing may stay registered with the application once the service is gone.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
    }
}
