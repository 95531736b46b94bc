/*
 * Stand-in for Android's media session service, which Robolectric lacks: it routes a session's
 * metadata, state and release to its controllers, and their transport controls to its callback.
 */
package com.obvizo.iamlikewater;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

public class MediaSessionStandIn {
    private static final Map<MediaSession.Token, Session> SESSIONS = new HashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject private MediaSession session;
        private final List<Controller> controllers = new ArrayList<>();
        private MediaSession.Callback callback;
        private Handler handler;
        private MediaMetadata metadata;
        private PlaybackState state;

        @Implementation
        protected void setCallback(MediaSession.Callback callback, Handler handler) {
            this.callback = callback;
            this.handler = handler;
            // A session becomes reachable by controllers only once setCallback is called. A
            // controller built on the token of a session that never set a callback therefore gets
            // no metadata, playback state, release notice or transport calls in this stub, unlike
            // Android, where any controller created from a live session's token is connected to
            // that session.
            SESSIONS.put(session.getSessionToken(), this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            controllers.forEach(c -> c.executeOnMetadataChanged(metadata));
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            this.state = state;
            controllers.forEach(c -> c.executeOnPlaybackStateChanged(state));
        }

        @Implementation
        protected void release() {
            SESSIONS.remove(session.getSessionToken());
            controllers.forEach(ShadowMediaController::executeOnSessionDestroyed);
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            Session session = SESSIONS.get(token);
            if (session != null) {
                session.controllers.add(this);
                setMetadata(session.metadata);
                setPlaybackState(session.state);
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Transport extends ShadowTransportControls {
        private void post(Consumer<MediaSession.Callback> call) {
            MediaController controller = ReflectionHelpers.getField(realTransportControls, "this$0");
            Session session = SESSIONS.get(controller.getSessionToken());
            if (session != null) {
                session.handler.post(() -> call.accept(session.callback));
            }
        }

        @Implementation protected void pause() { post(MediaSession.Callback::onPause); }
        @Implementation protected void stop() { post(MediaSession.Callback::onStop); }
        @Implementation protected void skipToNext() { post(MediaSession.Callback::onSkipToNext); }
        @Implementation protected void skipToPrevious() { post(MediaSession.Callback::onSkipToPrevious); }

        @Implementation protected void playFromMediaId(String id, Bundle extras) {
            post(c -> c.onPlayFromMediaId(id, extras != null ? extras : new Bundle()));
        }
        @Implementation protected void sendCustomAction(String action, Bundle args) {
            post(c -> c.onCustomAction(action, args != null ? args : new Bundle()));
        }
    }
}
