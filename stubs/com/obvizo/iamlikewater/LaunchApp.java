/*
 * The start command: runs the app in its host, Android, here Robolectric, doing the host's part only.
 * mvn -q test -Dtest=LaunchApp [-Dlink=<internal link>] [-Dclick=action|title]
 *   [-Dplay=<section id> [-Dpress=pause,play,stop,next,prev,tap]]
 */
package com.obvizo.iamlikewater;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void launch() throws Exception {
        String link = System.getProperty("link"), section = System.getProperty("play");
        if (section == null) {
            start(new Intent(app, SplashscreenActivity.class).setData(link == null ? null : Uri.parse(link)));
            return;
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        new MediaControllerCompat(app, service.getSessionToken()).getTransportControls().playFromMediaId(section, null);
        Notification n = null;
        for (String press : ("," + System.getProperty("press", "")).split(",")) {
            if (press.equals("tap")) {
                start(shadowOf(n.contentIntent).getSavedIntent());
                continue;
            }
            app.sendBroadcast(new Intent("com.obvizo.iamlikewater." + press).setPackage(app.getPackageName()));
            shadowOf(Looper.getMainLooper()).idle();
            n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(5);
            String shown = n == null ? "none" : n.extras.get(Notification.EXTRA_TITLE) + " / " + n.extras.get(Notification.EXTRA_TEXT)
                    + ", ongoing " + ((n.flags & Notification.FLAG_ONGOING_EVENT) != 0) + ", foreground "
                    + !shadowOf(service).isForegroundStopped() + ", large icon " + (n.getLargeIcon() != null)
                    + ", tap opens " + shadowOf(n.contentIntent).getSavedIntent().getData() + ", actions:";
            for (int i = 0; n != null && i < n.actions.length; i++) {
                shown += " " + n.actions[i].title;
            }
            System.out.println((press.isEmpty() ? "play " + section : press) + " -> notification " + shown);
        }
    }

    private void start(Intent intent) throws Exception {
        SplashscreenActivity activity = Robolectric.buildActivity(SplashscreenActivity.class, intent).setup().get();
        int[] ids = {R.id.template_navbar_title, R.id.template_navbar_title_image, R.id.template_navbar_baseline,
                R.id.template_navbar_action_button};
        for (int id : ids) {
            View view = activity.findViewById(id);
            System.out.println(app.getResources().getResourceEntryName(id) + (view instanceof TextView
                    ? " \"" + ((TextView) view).getText() + "\"" : "") + (view.isShown() ? " visible" : " hidden"));
        }
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String click = System.getProperty("click");
        if (click != null) {
            activity.findViewById(ids[click.equals("action") ? 3 : activity.findViewById(ids[0]).isShown() ? 0 : 1]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            System.out.println(click + " click started " + started.getAction() + " " + started.getComponent() + " " + started.getData());
        }
    }
}
