/*
 * The start command, doing the host's part (Android's, here Robolectric's): mvn -q test -Dtest=LaunchApp
 * [-Dlink=<internal link>] [-Dclick=action|title] [-Dplay=<section id> [-Dpress=pause,play,stop,next,prev,tap]]
 */
package com.obvizo.iamlikewater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.widget.TextView;

import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.MusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    @Test
    public void launch() throws Exception {
        String link = System.getProperty("link"), section = System.getProperty("play");
        if (section == null) {
            start(new Intent(RuntimeEnvironment.getApplication(), SplashscreenActivity.class)
                    .setData(link == null ? null : Uri.parse(link)));
            return;
        }
        play(section);
        Notification n = null;
        String press = System.getProperty("press");
        for (String button : (press == null ? "" : "," + press).split(",", -1)) {
            if (button.equals("tap")) {
                start(shadowOf(n.contentIntent).getSavedIntent());
                continue;
            }
            n = press(button);
            System.out.println((button.isEmpty() ? "play " + section : button) + " -> " + (n == null ? "no notification"
                    : shown(n) + ", large icon " + (n.getLargeIcon() != null) + ", tap opens "
                    + shadowOf(n.contentIntent).getSavedIntent().getData()));
        }
    }

    public static ServiceController<MusicService> play(String section) throws Exception {
        // Every media source reports a fixed 180000 ms duration and offset 0 here, unlike
        // Android's MediaPlayer, which takes the duration from the media it actually loads.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        new MediaControllerCompat(RuntimeEnvironment.getApplication(), service.get().getSessionToken())
                .getTransportControls().playFromMediaId(section, null);
        return service;
    }

    public static Notification press(String button) {
        Application app = RuntimeEnvironment.getApplication();
        if (!button.isEmpty()) {
            app.sendBroadcast(new Intent("com.obvizo.iamlikewater." + button).setPackage(app.getPackageName()));
        }
        // Idling the main looper runs all queued work, including the broadcast's receivers, before
        // the notification is read; on a device that work runs later, on its own schedule.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
    }

    public static String shown(Notification n) {
        String shown = n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT);
        for (Notification.Action action : n.actions) {
            shown += " " + action.title;
        }
        return shown + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " ongoing" : "");
    }

    private static void start(Intent intent) {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        TextView title = activity.findViewById(R.id.template_navbar_title), baseline = activity.findViewById(R.id.template_navbar_baseline),
                action = activity.findViewById(R.id.template_navbar_action_button);
        View image = activity.findViewById(R.id.template_navbar_title_image);
        System.out.println("navbar: title " + (title.isShown() ? title.getText() : image.isShown() ? "image" : "hidden") + ", baseline "
                + (baseline.isShown() ? baseline.getText() : "hidden") + ", action button " + (action.isShown() ? action.getText() : "hidden"));
        String click = System.getProperty("click");
        if (click != null) {
            (click.equals("action") ? action : title).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println(click + " click started " + started.getAction() + " " + started.toUri(0));
        }
    }
}
