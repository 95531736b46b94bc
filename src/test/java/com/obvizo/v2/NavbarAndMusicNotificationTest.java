package com.obvizo.v2;

import static com.obvizo.iamlikewater.R.id.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavbarAndMusicNotificationTest {
    private static final String LIVE = "iamlikewater://#!section=live&item=onair";
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;

    private SplashscreenActivity start(Intent intent) {
        return Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
    }

    private NavbarBig navbar(String link) {
        Intent intent = new Intent(app, SplashscreenActivity.class).setData(link == null ? null : Uri.parse(link));
        return (NavbarBig) start(intent).findViewById(containerNavBar).getParent();
    }

    private static String shown(View navbar, int id) {
        TextView view = navbar.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    /** Title or title image, baseline, action button, background, border height and translucency. */
    private static String shown(NavbarBig navbar) {
        TextView title = navbar.findViewById(template_navbar_title);
        return (title.getPaint().getShader() != null ? "gradient " : "") + shown(navbar, template_navbar_title) + ", image "
                + navbar.findViewById(template_navbar_title_image).getVisibility() + ", " + shown(navbar, template_navbar_baseline)
                + ", " + shown(navbar, template_navbar_action_button) + ", "
                + ((ImageView) navbar.findViewById(template_navbar_banner)).getDrawable().getClass().getSimpleName()
                + ", border " + navbar.findViewById(bottom_border).getLayoutParams().height + ", translucent " + navbar.isNavbarTranslucent();
    }

    private Intent click(String link, int id) {
        navbar(link).findViewById(id).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    private Notification play(String sectionId) throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        service = Robolectric.buildService(MusicService.class).create();
        new MediaControllerCompat(app, service.get().getSessionToken()).getTransportControls().playFromMediaId(sectionId, null);
        return press("none");
    }

    private Notification press(String button) {
        app.sendBroadcast(new Intent("com.obvizo.iamlikewater." + button).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
    }

    private static String shown(Notification notification) {
        String shown = notification.extras.get(Notification.EXTRA_TITLE) + " / " + notification.extras.get(Notification.EXTRA_TEXT);
        for (Notification.Action action : notification.actions) {
            shown += " " + action.title;
        }
        return shown + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " ongoing" : "");
    }

    private int largeIconColour(Notification notification) {
        Bitmap icon = ((BitmapDrawable) notification.getLargeIcon().loadDrawable(app)).getBitmap();
        return icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2);
    }

    @Test
    public void startShowsTheFirstSectionsNavbar() {
        NavbarBig navbar = navbar(null);
        assertEquals("gradient Albums, image 8, -, Website, BitmapDrawable, border 6, translucent false", shown(navbar));
        assertEquals(app.getResources().getDimensionPixelSize(R.dimen.navbar_height), navbar.getHeight());
    }

    @Test
    public void linkShowsItsSectionsNavbarAndTheOverlayColoursIt() {
        NavbarBig navbar = navbar(LIVE);
        assertEquals("-, image 0, On air, day and night, Music, ColorDrawable, border 2, translucent true", shown(navbar));
        navbar.setBackgroundOverlayColor(Color.RED);
        assertEquals(Color.RED, ((ColorDrawable) navbar.getContainer().getBackground()).getColor());
    }

    @Test
    public void navbarTitleWithoutASubsectionIndexOrTabbedSubsections() {
        NavbarBig navbar = new NavbarBig(navbar(null).getContext());
        navbar.initNavbar("music", -1);
        assertEquals("Music", shown(navbar, template_navbar_title));
        navbar = new NavbarBig(navbar.getContext());
        navbar.initNavbar("podcast", 0);
        assertEquals("Podcast, image 8, -, -, ColorDrawable, border 0, translucent true", shown(navbar));
    }

    @Test
    public void actionButtonOpensAppLinksInTheAppAndOthersInTheBrowser() {
        Intent opened = click(LIVE, template_navbar_action_button);
        assertEquals(SplashscreenActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("iamlikewater://#!section=music&item=t1", opened.getDataString());
        opened = click(null, template_navbar_action_button);
        assertEquals(Intent.ACTION_VIEW + " https://www.example.com/music", opened.getAction() + " " + opened.getData());
    }

    @Test
    public void titleClickGoesHome() {
        Intent home = click(LIVE, template_navbar_title_image);
        assertEquals(SplashscreenActivity.class.getName() + " null", home.getComponent().getClassName() + " " + home.getData());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
    }

    @Test
    public void playPostsTheTracksNotificationWhoseTapOpensItsSection() throws Exception {
        Notification notification = play("live");
        assertEquals("Live radio / On air Pause", shown(notification));
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertEquals(0xFF009688, largeIconColour(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LIVE, tap.getDataString());
        assertTrue(start(tap).findViewById(template_navbar_title_image).isShown());
        assertNull(play("podcast"));
    }

    @Test
    public void buttonsDrivePlaybackAndTheNotificationFollows() throws Exception {
        play("music");
        assertEquals("River / The Streams Previous Pause Next ongoing", shown(press("next")));
        assertEquals("River / The Streams Previous Play Next", shown(press("pause")));
        assertEquals("River / The Streams Previous Pause Next ongoing", shown(press("play")));
        assertEquals("Rain / The Streams Pause Next ongoing", shown(press("prev")));
    }

    @Test
    public void liveStopDropsTheBufferAndLeavesTheForeground() throws Exception {
        assertEquals(R.drawable.ic_stop_white_24dp, play("live").actions[0].getIcon().getResId());
        press("stop");
        MediaPlayer player = ReflectionHelpers.getField(service.get(), "mPlayer");
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(player).getState());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
    }

    @Test
    public void largeIconIsTheTracksArtOnceCached() throws Exception {
        assertEquals(Color.WHITE, largeIconColour(play("music")));
        JSONObject track = Settings.getGbsettingsSectionsTracks("music").getJSONObject(1);
        String thumbnail = track.getString("largeThumbnail");
        track.put("largeThumbnail", new File("src/main/assets/banner.png").toURI().toString());
        try {
            Notification notification = press("next");
            for (int i = 0; i < 100 && largeIconColour(notification) == Color.WHITE; i++) {
                Thread.sleep(20);
                notification = press("none");
            }
            assertEquals(0xFF2E7D32, largeIconColour(notification));
        } finally {
            track.put("largeThumbnail", thumbnail);
        }
    }

    @Test
    public void destroyingTheServiceRemovesTheNotification() throws Exception {
        play("music");
        service.destroy();
        assertNull(press("none"));
    }
}
