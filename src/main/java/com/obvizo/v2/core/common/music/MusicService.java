/*
 * Media browser service that plays the tracks listed in a section's settings with one MediaPlayer
 * and reports each step through a media session. Session callbacks pick a section and an index,
 * playCurrent prepares the stream asynchronously, and onPrepared starts it. setState publishes
 * every change with the skip actions the current index allows, and starts the notification once
 * playing. Metadata is published again when the track's album art arrives in AlbumArtCache.
 */
package com.obvizo.v2.core.common.music;

import static android.support.v4.media.session.PlaybackStateCompat.*;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.iamlikewater.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays a section's tracks; the session's media id is the section id. */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener {
    private MediaSessionCompat mSession;
    private MusicNotificationManager mMusicNotificationManager;
    private MediaPlayer mPlayer;
    /**
     * Section currently loaded; it is also the metadata media id and both arguments given to the
     * notification manager.
     */
    private String mSectionId;
    /**
     * Starts empty, so onPlay before any section does nothing and setState offers no skip actions.
     */
    private JSONArray mTracks = new JSONArray();
    /**
     * Index into mTracks of the current track; skipTo keeps it in range and a newly loaded section
     * resets it to 0.
     */
    private int mIndex;
    /**
     * Last state given to setState; it starts at 0 (STATE_NONE), so the first onPlay goes to
     * playCurrent.
     */
    private int mState;

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.load(this);
        // Notification channels exist only from API 26 on, and this one is created before the
        // notification manager below is built.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("media_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mPlayer = new MediaPlayer();
        // Preparation is asynchronous (prepareAsync in playCurrent), so playback begins in
        // onPrepared.
        mPlayer.setOnPreparedListener(this);
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new SessionCallback());
        // Publishes the session token so connected controllers can drive SessionCallback.
        setSessionToken(mSession.getSessionToken());
        // The manager's constructor can throw RemoteException; rethrowing it unchecked makes
        // service creation fail instead of running without a notification manager.
        try {
            mMusicNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Reached only after prepareAsync in playCurrent, so the source set there is ready to
        // start.
        player.start();
        setState(STATE_PLAYING);
    }

    @Override
    public void onDestroy() {
        // Order matters: the notification goes first, then the player and the session are
        // released, and neither may be used afterwards.
        mMusicNotificationManager.stopNotification();
        mPlayer.release();
        mSession.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The browse root is the first section's id, so loading the root's children lists that
        // section's tracks.
        return new BrowserRoot(Settings.getFirstSectionId(), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Every item's media id is the section id, not the track, so playing any item starts that
        // section at its first track; an unknown parent gives an empty list.
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        JSONArray tracks = Settings.getGbsettingsSectionsTracks(parentId);
        for (int i = 0; i < tracks.length(); i++) {
            items.add(new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder().setMediaId(parentId)
                    .setTitle(tracks.optJSONObject(i).optString("title")).build(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    /**
     * Loads mTracks[mIndex] and starts preparing it; the state stays BUFFERING until onPrepared
     * changes it to PLAYING.
     */
    private void playCurrent() {
        // reset returns the player to idle from any state, which setDataSource requires.
        mPlayer.reset();
        try {
            // A track without "streamUrl" passes an empty string.
            mPlayer.setDataSource(mTracks.optJSONObject(mIndex).optString("streamUrl"));
        } catch (IOException e) {
            // On a bad source only the state changes to ERROR; the session, service and metadata
            // are left as they were.
            setState(STATE_ERROR);
            return;
        }
        mPlayer.prepareAsync();
        mSession.setActive(true);
        // Starting the service itself keeps it running after bound clients unbind.
        startService(new Intent(this, MusicService.class));
        updateMetadata();
        setState(STATE_BUFFERING);
    }

    private void skipTo(int index) {
        // Out-of-range indexes are ignored, so Next on the last track or Previous on the first
        // does nothing.
        if (index >= 0 && index < mTracks.length()) {
            mIndex = index;
            playCurrent();
        }
    }

    private void updateMetadata() {
        JSONObject track = mTracks.optJSONObject(mIndex);
        String thumbnail = track.optString("largeThumbnail");
        // The section id fills the media, section and playlist id keys, while the track id goes
        // under the unformatted id key.
        mSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mSectionId)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, track.optString("subtitle"))
                .putString("__SECTION_ID__", mSectionId)
                .putString("__PLAYLIST_ID__", mSectionId)
                .putString("__UNFORMATTED_ID__", track.optString("id"))
                .putString("__LARGE_THUMBNAIL__", thumbnail)
                .build());
        // When the art is not cached yet, a background fetch runs this method again on the main
        // thread once it is stored. That second run finds the art cached and does not fetch again.
        // It reads mIndex afresh, so it describes whichever track is current by then.
        if (!thumbnail.isEmpty() && AlbumArtCache.getInstance().getBigImage(thumbnail) == null) {
            AlbumArtCache.getInstance().fetch(thumbnail, new Runnable() {
                @Override
                public void run() {
                    updateMetadata();
                }
            });
        }
    }

    private void setState(int state) {
        mState = state;
        // Skip actions follow the index: with 3 tracks, mIndex 0 offers only NEXT, 1 offers both,
        // and 2 offers only PREVIOUS.
        long actions = (mIndex > 0 ? ACTION_SKIP_TO_PREVIOUS : 0) | (mIndex + 1 < mTracks.length() ? ACTION_SKIP_TO_NEXT : 0);
        // Position is read only while playing or paused; every other state reports 0.
        long position = state == STATE_PLAYING || state == STATE_PAUSED ? mPlayer.getCurrentPosition() : 0;
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions).setState(state, position, 1f).build());
        // Every move to PLAYING, including a resume from pause, starts the notification again.
        if (state == STATE_PLAYING) {
            mMusicNotificationManager.startNotification(mSectionId, mSectionId);
        }
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {
        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // Asking for the loaded section again resumes or restarts it through onPlay instead of
            // reloading it from the first track.
            if (mediaId.equals(mSectionId)) {
                onPlay();
                return;
            }
            mSectionId = mediaId;
            mTracks = Settings.getGbsettingsSectionsTracks(mediaId);
            mIndex = 0;
            playCurrent();
        }

        @Override
        public void onPlay() {
            // A paused player resumes without preparing again; any state other than PLAYING or
            // PAUSED (none, stopped, error) reloads the current track through playCurrent.
            if (mState == STATE_PAUSED) {
                mPlayer.start();
                setState(STATE_PLAYING);
            } else if (mState != STATE_PLAYING && mTracks.length() > 0) {
                playCurrent();
            }
        }

        @Override
        public void onPause() {
            if (mState == STATE_PLAYING) {
                mPlayer.pause();
                setState(STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            // A stopped MediaPlayer must be prepared again before it can play, which is why onPlay
            // after a stop goes through playCurrent.
            mPlayer.stop();
            setState(STATE_STOPPED);
        }

        @Override
        public void onSkipToNext() {
            skipTo(mIndex + 1);
        }

        @Override
        public void onSkipToPrevious() {
            skipTo(mIndex - 1);
        }

        /** ACTION_RESET drops a live stream's buffer. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Reset discards the prepared source completely, so a later Play prepares the current
            // track from scratch.
            if ("ACTION_RESET".equals(action)) {
                mPlayer.reset();
                setState(STATE_STOPPED);
            }
        }
    }
}
