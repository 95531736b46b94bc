package com.obvizo.v2.core.common.music;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;

import com.obvizo.iamlikewater.R;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.data.Settings;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicNotificationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<MusicService> service;

    @Before
    public void createService() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        service = Robolectric.buildService(MusicService.class).create();
    }

    private Notification play(String sectionId) throws Exception {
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
    public void playPostsTheTracksNotificationWhoseTapOpensItsSection() throws Exception {
        Notification notification = play("live");
        assertEquals("Live radio / On air Pause", shown(notification));
        assertFalse(shadowOf(service.get()).isForegroundStopped());
        assertEquals(0xFF009688, largeIconColour(notification));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("iamlikewater://#!section=live&item=onair", tap.getDataString());
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class, tap).setup().get();
        assertTrue(activity.findViewById(R.id.template_navbar_title_image).isShown());
    }

    @Test
    public void disabledNotificationPlayerPostsNothing() throws Exception {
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
