/*
 * Shows a media-style foreground notification for the MusicService's media session and turns taps
 * on its buttons into transport-control calls. The constructor gets a controller from the
 * service's session token and builds one package-limited broadcast PendingIntent per button.
 * startNotification reads the current metadata and state, builds the notification, registers this
 * receiver for the button actions and the controller callback, then puts the service in the
 * foreground. After that, the callback rebuilds and reposts the notification under id 5 on every
 * metadata or state change. createNotification also records the section id, playlist id and live
 * flag that startNotification, onReceive and addPlayPauseAction read; stopNotification undoes the
 * registration and removes the notification.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.iamlikewater.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

public class MusicNotificationManager extends BroadcastReceiver {
    private MusicService                          mMusicService;
    private NotificationManagerCompat             mNotificationManager;
    private MediaControllerCompat                 mController;
    private MediaControllerCompat.TransportControls mTransportControls;
    private MediaSessionCompat.Token mSessionToken;

    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private final int mNotificationColor;

    /**
     * True while the service is in the foreground with this notification; cleared by a STOPPED or
     * NONE state, by stopNotification, or from outside through setStarted.
     */
    private boolean mStarted;
    /**
     * True while this object is registered as a receiver with the service; it can stay true after
     * mStarted drops, which is why stopNotification and updateSessionToken test both flags.
     */
    private boolean mRegistered;
    private boolean mIsLiveStream;
    /**
     * Refreshed from the metadata on every createNotification call; startNotification compares
     * mPlaylistId, and onReceive's stop branch reads mSectionId.
     */
    private String  mSectionId;
    private String  mPlaylistId;

    /**
     * They share request code 100 but have different actions, so each remains a separate
     * PendingIntent; FLAG_CANCEL_CURRENT replaces any left by an earlier instance.
     */
    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // Stopped or no state leaves the foreground but passes false, so the notification
            // stays visible and, no longer ongoing, can be swiped away; any other state reposts
            // it.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED ||
                    state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                Notification notification = createNotification();
                if (notification != null) {
                    // Id 5 is the one given to startForeground, so this replaces the foreground
                    // notification in place instead of adding a second one.
                    mNotificationManager.notify(5, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(5, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            // A destroyed session may be replaced by one with a new token, so the controller is
            // refreshed; the exception is dropped because the callback method cannot throw it.
            try {
                updateSessionToken();
            } catch (RemoteException ex) {
            }
        }
    };

    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        // Runs before anything else reads mController; if the service has no token yet, the
        // controller and transport controls stay null until a later refresh finds one.
        updateSessionToken();
        mNotificationColor = Color.DKGRAY;
        mNotificationManager = NotificationManagerCompat.from(service);
        String pkg = mMusicService.getPackageName();
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.iamlikewater.pause").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.iamlikewater.play").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.iamlikewater.stop").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.iamlikewater.prev").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent("com.obvizo.iamlikewater.next").setPackage(pkg), PendingIntent.FLAG_CANCEL_CURRENT);

        // Clears notifications left by an earlier run before a new one is posted.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionId, String playlistId) {
        // On ne créé pas de notification si on nous le demande
        if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) {
            return;
        }
        // While started with the same playlist this does nothing; a different playlist forces a
        // rebuild. mPlaylistId is the playlist of the last built notification, so started on "a"
        // and called with "b", the metadata is re-read and the receiver re-registered.
        if (!mStarted || !playlistId.equals(mPlaylistId)) {
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            Notification notification = createNotification();
            // Null while metadata or state is unknown; then nothing is registered and mStarted
            // stays false, so a later call tries again.
            if (notification != null) {
                // Registered once; a later start only renews the receiver's filter.
                if (mRegistered) {
                    mMusicService.unregisterReceiver(this);
                } else {
                    mController.registerCallback(mCb);
                }
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.obvizo.iamlikewater.next");
                // mIsLiveStream was just set by createNotification; live streams listen for stop
                // instead of pause, matching the button addPlayPauseAction puts on the
                // notification.
                filter.addAction(mIsLiveStream ? "com.obvizo.iamlikewater.stop" : "com.obvizo.iamlikewater.pause");
                filter.addAction("com.obvizo.iamlikewater.play");
                filter.addAction("com.obvizo.iamlikewater.prev");

                mMusicService.registerReceiver(this, filter);
                mRegistered = true;

                // Uses the same id 5 as the callback's notify calls, so later updates replace this
                // notification.
                mMusicService.startForeground(5, notification);
                mStarted = true;
            }
        }
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Also after a stop that kept the receiver; a second call does nothing.
        if (mStarted || mRegistered) {
            mStarted = false;
            mRegistered = false;
            // stopForeground(true) removes the notification; cancel(5) also covers one the
            // callback posted after an earlier stopForeground(false).
            mController.unregisterCallback(mCb);
            mMusicService.stopForeground(true);
            try {
                mNotificationManager.cancel(5);
                mMusicService.unregisterReceiver(this);
            } catch (IllegalArgumentException ex) {
                // ignore if the receiver is not registered.
            }
        }
    }

    public void setStarted(boolean started) {
        this.mStarted = started;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        if (action == null) {
            return;
        }

        switch (action) {
            case "com.obvizo.iamlikewater.pause":
                mTransportControls.pause();
                break;
            case "com.obvizo.iamlikewater.play":
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case "com.obvizo.iamlikewater.stop":
                // Only live streams carry a stop button; a per-section setting chooses between the
                // custom ACTION_RESET and a plain stop.
                if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
                    mTransportControls.sendCustomAction("ACTION_RESET", null);
                } else {
                    mTransportControls.stop();
                }
                break;
            case "com.obvizo.iamlikewater.next":
                mTransportControls.skipToNext();
                break;
            case "com.obvizo.iamlikewater.prev":
                mTransportControls.skipToPrevious();
                break;
            default:
                break;
        }
    }

    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        // Rebuilds only when the token changes: null to a token, or a token to a different value
        // or to null. An equal token leaves the controller and its callback as they are.
        if ((mSessionToken == null && freshToken != null) ||
                (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            // The controller is rebuilt only when the token actually changed. The callback moves
            // to the new controller only while started or registered.
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                if (mStarted || mRegistered) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        // SINGLE_TOP reuses the splash activity if it is already on top; the data carries the deep
        // link built below.
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * With media id "s1" and item "42" the result is the custom scheme followed by
     * "#!section=s1&item=42"; if either value is empty the result is an empty string.
     */
    private String createInternalLink(MediaDescriptionCompat description) {
        String section = description.getMediaId();
        String item = mMetadata.getString("__UNFORMATTED_ID__");
        String internalLink = "";
        if (!TextUtils.isEmpty(section) && !TextUtils.isEmpty(item)) {
            internalLink = String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", section, item);
        }
        return internalLink;
    }

    private Notification createNotification() {

        // Both are needed for the content and the buttons; null tells every caller to post
        // nothing.
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }

        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        // String.valueOf turns a missing section id into the text "null", so the settings lookup
        // never gets a null key.
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(mMusicService, "media_channel");
        // Index of play/pause among the actions, used for the compact view: 0, or 1 once a
        // previous button is added first.
        int playPauseButtonPosition = 0;

        MediaDescriptionCompat description = mMetadata.getDescription();
        Bitmap art = null;

        String sUploadFileLarge = mMetadata.getString("__LARGE_THUMBNAIL__");
        // With a large thumbnail, its cached bitmap is used, or the audio-track drawable if it is
        // not cached yet; without one, the app icon.
        if (sUploadFileLarge != null && !sUploadFileLarge.isEmpty()) {
            art = AlbumArtCache.getInstance().getBigImage(sUploadFileLarge);
            if (art == null) {
                art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
            }
        } else {
            art = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }

        // Show skip previous/next only when the playback state allows them
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(
                    R.drawable.ic_skip_previous_white_24dp,
                    mMusicService.getString(R.string.label_previous),
                    mPreviousIntent);
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(notificationBuilder);

        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(
                    R.drawable.ic_skip_next_white_24dp,
                    mMusicService.getString(R.string.label_next),
                    mNextIntent);
        }

        notificationBuilder.setColorized(true);
        // Binding the style to the session token lets the system show the session's controls; the
        // cancel button sends the media-button broadcast from createActionIntent.
        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(playPauseButtonPosition)
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent()))
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(art);

        // Only non-live items use the chronometer; setNotificationPlaybackState may switch it off
        // again when not playing.
        if (!mIsLiveStream) {
            notificationBuilder.setUsesChronometer(true);
        }
        setNotificationPlaybackState(notificationBuilder);

        return notificationBuilder.build();
    }

    /**
     * Creates Notification Action for stop playback.
     */
    private PendingIntent createActionIntent() {
        // Media-button broadcast, limited to this package, carrying a key-down event with
        // KEYCODE_UNKNOWN.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_UNKNOWN));
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }

    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // While playing, live streams get the stop icon and intent and others get pause, with the
        // pause label in both cases; in any other state the button plays.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ?
                    R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(
                new NotificationCompat.Action(
                        icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // When not started, the service leaves the foreground while keeping the notification, and
        // the builder's timing fields are left as they were.
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // The time is set to now minus the position so the chronometer shows the playback
            // position: a position of 30000 ms gives a time 30 s ago, read as 0:30.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
                builder.setUsesChronometer(true);
            }
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user
        // when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
