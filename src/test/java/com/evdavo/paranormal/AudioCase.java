package com.evdavo.paranormal;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.widget.ListView;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.NowPlayingActivity;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.android.core.service.audio.TSLAudioServiceListener;
import com.evdavo.android.core.service.audio.TSLAudioSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.torrator.android.audio.StreamingAudioPlayer;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shared setup of the audio tests: the server, and a host with handles on the audio service. Text
 * is measured as on a device, so that screens are laid out as they show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AudioCase {

    protected final AudioHost host = new AudioHost();

    @BeforeClass
    public static void server() throws Exception {
        Host.ensureServer();
    }

    @After
    public void close() {
        host.close();
    }

    /** The host with handles on the audio service: its player, its source and the events it tells. */
    static class AudioHost extends Host {

        /** What the service told its listeners: "load Lantern Road", "play Lantern Road"... */
        final List<String> events = new CopyOnWriteArrayList<>();
        private final TSLAudioServiceListener recorder = new TSLAudioServiceListener() {
            public void onPlayAudio(TSLAudioSource s) { events.add("play " + s.getProgram().getName()); }
            public void onLoadingAudio(TSLAudioSource s) { events.add("load " + s.getProgram().getName()); }
            public void onStopAudio(TSLAudioSource s) { events.add("stop"); }
            public void onPauseAudio(TSLAudioSource s) { events.add("pause"); }
            public void onAudioFailed(TSLAudioSource s) { events.add("fail"); }
            public void onScannerStarted() { }
            public void onScannerStopped() { }
        };

        private TSLAudioService muted;

        /**
         * Robolectric's AudioTrack takes any amount of sound at once, so a stream would end as
         * soon as it loads; with no audio output the player's position follows the clock instead.
         */
        static void muteOutput(SimpleExoPlayer player) {
            final DefaultTrackSelector selector = (DefaultTrackSelector) player.getTrackSelector();
            for (int i = 0; i < player.getRendererCount(); i++) {
                if (player.getRendererType(i) == C.TRACK_TYPE_AUDIO) {
                    selector.setParameters(selector.buildUponParameters().setRendererDisabled(i, true));
                }
            }
        }

        @Override
        public void step() {
            super.step();
            final TSLAudioService service = service(TSLAudioService.class);
            if (service != null && service != muted) {
                muted = service;
                muteOutput(player().getExoPlayer());
            }
        }

        /** Opens Now Playing, waits for its list and listens to the service its mini player binds. */
        NowPlayingActivity nowPlaying() {
            final NowPlayingActivity activity = launch(NowPlayingActivity.class);
            runUntil(() -> list().getCount() > 0 && service(TSLAudioService.class) != null, 8000);
            listen();
            return activity;
        }

        void listen() {
            binder().addListener(recorder);
        }

        ListView list() {
            return top().findViewById(R.id.nowPlayingList);
        }

        /** Taps the program at the position in the now-playing list and waits until it plays. */
        ProgramActivity tap(int position) {
            list().performItemClick(list().getChildAt(position), position, position);
            waitPlaying((String) null);
            return (ProgramActivity) top();
        }

        boolean waitPlaying(String programName) {
            return runUntil(() -> top() instanceof ProgramActivity && playing(programName), 20000);
        }

        boolean playing(String programName) {
            return service(TSLAudioService.class) != null && player().isPlaying()
                    && (programName == null || programName.equals(source().getProgram().getName()));
        }

        AbstractTSLAudioServiceBinder binder() {
            return (AbstractTSLAudioServiceBinder) service(TSLAudioService.class).onBind(new Intent(app, TSLAudioService.class));
        }

        StreamingAudioPlayer<TSLAudioSource> player() {
            return binder().getAudioHandler();
        }

        TSLAudioSource source() {
            return binder().getCurrentStreamingAudioSource();
        }

        /** The stream the player was last given, after any playlist was resolved. */
        String stream() {
            return player().getExoPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
        }

        /**
         * The service's media session callback. Robolectric does not connect media controllers to
         * sessions, so the test calls it as Android would for a controller's play, pause, skip...
         */
        MediaSessionCompat.Callback session() throws ReflectiveOperationException {
            final Field impl = MediaSessionCompat.class.getDeclaredField("mImpl");
            impl.setAccessible(true);
            final Object session = impl.get(service(TSLAudioService.class).getMediaSession());
            final Method callback = session.getClass().getMethod("getCallback");
            callback.setAccessible(true);
            return (MediaSessionCompat.Callback) callback.invoke(session);
        }

        long position() {
            return player().getCurrentPosition();
        }

        /** Whether the program screen shows its picture, texts and buttons whole, and the player's button. */
        boolean fits(int playerButton) {
            for (int id : new int[] {R.id.programPicture, R.id.programName, R.id.stationAndLocationName,
                    R.id.sleepTimerButton, R.id.favoriteProgram, R.id.selectAudioButton, playerButton}) {
                final View view = top().findViewById(id);
                final Rect rect = new Rect();
                if (!view.isShown() || !view.getGlobalVisibleRect(rect) || rect.height() != view.getHeight()) {
                    return false;
                }
            }
            return screenText().contains("Sleep timer\nFavourite\nSelect audio\n");
        }

        void click(int id) {
            top().findViewById(id).performClick();
        }

        boolean shown(View view) {
            return view.isShown() && view.getAlpha() == 1f && view.isEnabled();
        }

        /** Ends the test's services and screens, so no player or timer outlives it. */
        void close() {
            for (int i = activities.size() - 1; i >= 0; i--) {
                activities.remove(i).destroy();
            }
            for (Class<?> serviceClass : services.keySet().toArray(new Class<?>[0])) {
                services.remove(serviceClass).destroy();
            }
            MediaCodecUtil.clearDecoderInfoCache();
        }
    }
}
