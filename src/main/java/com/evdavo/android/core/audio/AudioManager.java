/*
 * Wraps one ExoPlayer in a status machine over AudioPlayerStatus and reports progress to an
 * AudioManagerListener. requestPlayAudio stores a PlayableAudioURL. From STOPPED, prepareAudio
 * then downloads a playlist if needed, and attemptPlayNextAudioURL hands candidates one by one to
 * playAudioURL. PlayerListener moves the status to PLAYING on READY, tries the next candidate on
 * errors, and finishes stops on IDLE or ENDED. A request made while playing goes through
 * requestStopAudio with playNextOnStop set, so onAudioStopped prepares the new URL instead of
 * stopping. Played time adds up across stop and resume in audioElapsedTime, plus the run that
 * audioStartTime is timing.
 */
package com.evdavo.android.core.audio;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.IllegalSeekPositionException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.gregmarut.android.commons.task.TaskCallBackAdapter;
import com.evdavo.android.core.R;
import com.evdavo.android.core.task.PlaylistDownloader;
import com.evdavo.android.core.util.Log;
import com.evdavo.android.core.util.StringResourceUtil;

import java.util.List;

public class AudioManager {

    /** the time in milliseconds */
    private static final int THIRTY_SECONDS = 30000;

    /**
     * This meter is shared by every AudioManager. Only the media-loading factory uses it; DASH and
     * Smooth Streaming manifests load through an unmetered factory.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    private final SimpleExoPlayer exoPlayer;

    private final AudioManagerListener listener;
    private final Context context;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager, so that
     * thread needs a Looper, and the stop checks run there.
     */
    private final Handler mainHandler;
    /**
     * Built once with the shared meter and reused for media loading by each source type in
     * buildMediaSource.
     */
    private final DataSource.Factory mediaDataSourceFactory;


    /**
     * Holds the stop check most recently posted by requestStopAudio; the listener cancels it when
     * IDLE or ENDED arrives first.
     */
    private Runnable stoppingTimeout;

    /** track when audio playback started */
    private Long audioStartTime;
    /**
     * Milliseconds played before the current run. audioStartTime is null whenever the clock is not
     * running. requestStopAudio folds the running time into this field, and requestPlayAudio
     * resets it to zero.
     */
    private long audioElapsedTime;
    /**
     * Set when a new URL is requested while playing or preparing; onAudioStopped uses it to
     * prepare that URL instead of settling in STOPPED.
     */
    private volatile boolean playNextOnStop;

    /**
     * The player listener, the posted stop check and the playlist callback all read this field to
     * choose their path.
     */
    private volatile AudioPlayerStatus audioPlayerStatus;
    /**
     * Replaced on every requestPlayAudio. Its object identity tells which request a finished
     * playlist download belongs to.
     */
    private PlayableAudioURL playableAudioURL;

    /**
     * The source last handed to the player; comparing a new source with it decides whether
     * playback position is reset.
     */
    private ActiveAudioSource activeAudioSource;


    public AudioManager(AudioManagerListener listener, Context context) {
        this.listener = listener;
        this.context = context;

        mainHandler = new Handler();

        // Track selection and buffering use ExoPlayer defaults. The listener is attached before
        // any media is prepared, so it sees every state change.
        exoPlayer = new SimpleExoPlayer.Builder(context).setTrackSelector(new DefaultTrackSelector()).setLoadControl(new DefaultLoadControl()).build();
        exoPlayer.addListener(new PlayerListener());

        mediaDataSourceFactory = buildDataSourceFactory(true);

        // Starting in STOPPED lets the first requestPlayAudio prepare at once.
        this.audioPlayerStatus = AudioPlayerStatus.STOPPED;
    }


    public boolean seekAhead30() {

        // Adds 30000 ms to the current position, for example 45000 becomes 75000; the target is
        // not clamped to the duration.
        final long position = exoPlayer.getCurrentPosition() + THIRTY_SECONDS;

        try {
            exoPlayer.seekTo(position);
            return true;
        } catch (IllegalSeekPositionException e) {
            // False comes only from an IllegalSeekPositionException; other exceptions propagate to
            // the caller.
            return false;
        }
    }

    public boolean seekBehind30() {

        // Clamped at zero: a position of 12000 gives -18000, so the seek goes to 0.
        final long position = exoPlayer.getCurrentPosition() - THIRTY_SECONDS;

        try {
            exoPlayer.seekTo(position < 0 ? 0 : position);
            return true;
        } catch (IllegalSeekPositionException e) {
            return false;
        }
    }

    public void requestPlayAudio(String audioURL) {

        Log.d(getClass().getSimpleName(), "Player Status: " + this.audioPlayerStatus.toString());

        // Timing restarts for every new request, so elapsed time for the new audio counts from
        // zero.
        this.audioStartTime = null;
        this.audioElapsedTime = 0;
        this.playableAudioURL = new PlayableAudioURL(audioURL);

        // Only STOPPED, PLAYING and PREPARING have branches; in STOPPING or DESTROYED the new URL
        // is stored but nothing starts here.
        switch (audioPlayerStatus) {
            case STOPPED:
                prepareAudio();
                break;
            case PLAYING:
            case PREPARING:
                //audio source is changing and old afudio must be terminated
                this.playNextOnStop = true;
                // The stop finishes in onAudioStopped, which sees the flag and prepares the URL
                // stored above.
                requestStopAudio();
                break;
        }
    }

    public boolean resumeAudio() {

        switch (audioPlayerStatus) {
            case STOPPED:
                // Resume replays the current candidate of the last request without downloading the
                // playlist again. Elapsed time is not reset, so it continues from the earlier
                // total.
                if ((this.playableAudioURL != null)) {
                    final String audioURL = this.playableAudioURL.getCurrentPlayableAudioURL();
                    if (audioURL != null) {
                        playAudioURL(audioURL);
                        return true;
                    }
                }

                return false;
            case DESTROYED:
                // After destroy the player has been released and cannot play again.
                throw new IllegalStateException();
            case PLAYING:
            case PREPARING:
            default:
                // STOPPING also lands here, so a resume during a stop does nothing.
                return false;
        }
    }

    public void requestStopAudio() {

        // set the status to stopping and stop the audio player
        this.audioPlayerStatus = AudioPlayerStatus.STOPPING;

        // Freezes the clock: 20000 ms stored plus a run that started 5000 ms ago gives 25000, and
        // the null start time then stops further counting.
        this.audioElapsedTime = getElapsedTimeMillis();
        this.audioStartTime = null;
        // Stopped last: its IDLE callback comes at once and may already start the next URL.
        exoPlayer.stop();


        //post a task to this thread's looper that verifies that the audio player has stopped
        stoppingTimeout = new Runnable() {
            @Override
            public void run() {
                // The status check makes this a no-op once the listener has finished the stop.
                // That happens when IDLE arrives during stop(), before this runnable is stored, so
                // removeCallbacks cannot cancel it.
                if (AudioPlayerStatus.STOPPING == audioPlayerStatus) {
                    onAudioStopped();
                }
            }
        };
        // Posted rather than run directly, so it runs after the current message and the player
        // listener gets the first chance to finish the stop.
        mainHandler.post(stoppingTimeout);
    }

    public void destroy() {
        // The status is set first, so playAudioURL refuses to play and resumeAudio throws from
        // then on.
        audioPlayerStatus = AudioPlayerStatus.DESTROYED;
        exoPlayer.stop();
        exoPlayer.release();
    }

    public boolean isPlaying() {
        return AudioPlayerStatus.PLAYING == audioPlayerStatus;
    }

    public boolean isStopped() {
        return AudioPlayerStatus.STOPPED == audioPlayerStatus;
    }

    public boolean isDestroyed() {
        return AudioPlayerStatus.DESTROYED == audioPlayerStatus;
    }

    public long getElapsedTimeMillis() {
        if (audioStartTime != null) {
            // For example, 20000 ms stored and a run started 3000 ms ago gives 23000.
            return audioElapsedTime + (System.currentTimeMillis() - audioStartTime);
        } else {
            return audioElapsedTime;
        }
    }

    public int getElapsedTimeSeconds() {
        // Integer division truncates: 25999 ms gives 25 seconds.
        return (int) (getElapsedTimeMillis() / 1000);
    }


    private void prepareAudio() {

        // While PREPARING, the listener ignores the IDLE state that comes before prepare takes
        // effect.
        audioPlayerStatus = AudioPlayerStatus.PREPARING;

        // A playlist URL is downloaded on the thread pool and its entries are added as candidates.
        // A null or empty result reports failure. A stop or a newer URL during the download drops
        // its result.
        if (playableAudioURL.isPlaylist()) {
            // Captured so the callback can check by reference whether a newer request has replaced
            // it. Each request creates a new object, so even the same URL string counts as newer.
            final PlayableAudioURL requestedAudioURL = playableAudioURL;
            final PlaylistDownloader downloader = new PlaylistDownloader();
            downloader.addTaskCallBackListener(new TaskCallBackAdapter<List<String>>() {
                @Override
                public void onPostExecute(List<String> result) {

                    if (requestedAudioURL != playableAudioURL || AudioPlayerStatus.PREPARING != audioPlayerStatus) {
                        return;
                    }

                    if ((result != null) && (!result.isEmpty())) {
                        playableAudioURL.addPlaylistContent(result);

                        attemptPlayNextAudioURL();

                    } else {
                        audioPlayerStatus = AudioPlayerStatus.STOPPED;
                        listener.audioFailed();
                    }
                }
            });

            // The playlist is fetched from the requested URL; the entries it contains become the
            // candidates that are played.
            downloader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playableAudioURL.getAudioURL());
        } else {
            attemptPlayNextAudioURL();
        }
    }

    private boolean attemptPlayNextAudioURL() {

        // Each call uses up one candidate, so repeated player errors work through the candidates
        // in order until none remain.
        if (playableAudioURL.hasNextPlayableAudioURL()) {

            Log.d(getClass().getSimpleName(), "Attempting to play next stream");

            final String nextAudioURL = playableAudioURL.getNextPlayableAudioURL();

            playAudioURL(nextAudioURL);

            return true;

        } else {

            Log.d(getClass().getSimpleName(), "No more streams available to play");
            // STOPPED is set before audioFailed, so a request made from the listener goes straight
            // to prepareAudio.
            audioPlayerStatus = AudioPlayerStatus.STOPPED;

            listener.audioFailed();

            return false;
        }
    }

    private void playAudioURL(String audioURL) {

        if ((AudioPlayerStatus.DESTROYED != audioPlayerStatus) && (exoPlayer != null)) {

            if (AudioPlayerStatus.STOPPED != audioPlayerStatus) {
                // Whatever the player holds is stopped first, unless the status is already
                // STOPPED.
                exoPlayer.stop();
            }

            // Set before prepare, so the listener does not treat the IDLE that precedes prepare as
            // a stop.
            audioPlayerStatus = AudioPlayerStatus.PREPARING;

            // No extension override is passed, so the stream type is inferred from the URL itself.
            final MediaSource audioSource = buildMediaSource(Uri.parse(audioURL), null);

            final ActiveAudioSource newAudioSource = new ActiveAudioSource(audioURL);

            // Uses ActiveAudioSource equality with the previous source; a first play always counts
            // as different because the field starts null.
            final boolean differentSource = !newAudioSource.equals(activeAudioSource);

            if (differentSource) {
                this.activeAudioSource = newAudioSource;

                try {
                    exoPlayer.seekToDefaultPosition();
                } catch (IllegalSeekPositionException e) {
                    // an invalid seek position is ignored
                }
            } else {
                //create a seek position that matches the current audio source
                //this ensures our seek time is not lost by changing the source
                try {
                    exoPlayer.seekTo(exoPlayer.getContentPosition());
                } catch (IllegalSeekPositionException e) {
                    // an invalid seek position is ignored
                }
            }

            exoPlayer.setPlayWhenReady(true);
            // The middle argument resets the position only for a new source, so the same source
            // resumes at the position just sought. playWhenReady was set first, so playback begins
            // as soon as the player is READY.
            exoPlayer.prepare(audioSource, differentSource, false);

            // The clock starts at prepare, not at READY, so buffering time counts toward elapsed
            // time.
            audioStartTime = System.currentTimeMillis();
        }

    }

    /**
     * Runs either from the player listener or from the stop check, both on the thread that created
     * this manager.
     */
    private void onAudioStopped() {

        Log.d(getClass().getSimpleName(), "Audio Stopped");

        if (playNextOnStop) {
            // The flag is cleared before preparing, so a later stop of the new audio ends in
            // STOPPED rather than preparing again.
            this.playNextOnStop = false;
            // playerChanging is sent before preparing, so the listener hears about the switch
            // before any loading events for the new URL.
            this.listener.playerChanging();

            prepareAudio();
        } else {
            // set the state to stopped so we can resume playback if they choose to
            this.audioPlayerStatus = AudioPlayerStatus.STOPPED;

            this.listener.playerStopped();
        }
    }

    public SimpleExoPlayer getExoPlayer() {
        // Callers that drive this player directly bypass audioPlayerStatus and the elapsed-time
        // tracking.
        return exoPlayer;
    }

    /* Associated with audio handling */

    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        // true uses the shared meter; false passes null, which leaves loads unmetered.
        return buildDataSourceFactory(useBandwidthMeter ? BANDWIDTH_METER : null);
    }

    private DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(context, bandwidthMeter, buildHttpDataSourceFactory(bandwidthMeter));
    }


    private HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        // The user agent is built from the app name. Connect and read timeouts are both 8000 ms,
        // and redirects between HTTP and HTTPS are followed.
        return new DefaultHttpDataSourceFactory(Util.getUserAgent(context, StringResourceUtil.getString(context, R.string.app_name)), bandwidthMeter, 8000, 8000, true);
    }


    private MediaSource buildMediaSource(Uri uri, @Nullable String overrideExtension) {
        // The type comes from the URI's extension unless an override is given, which gets a
        // leading dot. For example, a path ending in .m3u8 maps to HLS, .mpd to DASH, and other
        // paths to progressive.
        @C.ContentType int type = TextUtils.isEmpty(overrideExtension) ? Util.inferContentType(uri)
                : Util.inferContentType("." + overrideExtension);

        switch (type) {
            case C.TYPE_DASH:
                // DASH and Smooth Streaming load their chunks through the metered factory and
                // their manifests through an unmetered one.
                return new DashMediaSource.Factory(new DefaultDashChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(mediaDataSourceFactory),
                        buildDataSourceFactory(false)).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_HLS:
                return new HlsMediaSource.Factory(mediaDataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.TYPE_OTHER:
                // Plain files and direct streams go through the default extractors, which detect
                // the container format from the data.
                return new ProgressiveMediaSource.Factory(mediaDataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(MediaItem.fromUri(uri));
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }


    public void mute() {
    }

    public void unmute() {
    }


    /**
     * Listens for player events altering the player state
     */
    private class PlayerListener implements ExoPlayer.EventListener {

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Log.d(getClass().getSimpleName(), "Listener-onTimelineChanged...");
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            Log.d(getClass().getSimpleName(), "Listener-onTracksChanged...");

        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            Log.d(getClass().getSimpleName(), "Listener-onLoadingChanged...");
        }

        @Override
        public void onPlayerStateChanged(final boolean playWhenReady, final int playbackState) {

            Log.d(this.getClass().getSimpleName(), "Playback State: " + playbackState);

            // READY marks playback as started. IDLE or ENDED cancels any pending stop check and
            // completes the stop, including the stop from exoPlayer.stop(). While PREPARING, IDLE
            // is the state before prepare takes effect, not a stop.
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Reported each time buffering starts, including rebuffering in the middle of
                    // playback.
                    listener.playerLoading();
                    Log.d(this.getClass().getSimpleName(), "Player STATE_PREPARING");
                    break;
                case Player.STATE_READY:
                    Log.d(this.getClass().getSimpleName(), "Player Started");
                    // PLAYING is set before the listener is notified, so isPlaying already returns
                    // true inside playerStarted.
                    audioPlayerStatus = AudioPlayerStatus.PLAYING;

                    listener.playerStarted();
                    break;
                case Player.STATE_ENDED:
                case Player.STATE_IDLE:
                    if (Player.STATE_IDLE == playbackState && AudioPlayerStatus.PREPARING == audioPlayerStatus) {
                        break;
                    }
                    Log.d(this.getClass().getSimpleName(), "Player Stopped");
                    // Cancels the pending check, so the stop is not handled a second time from the
                    // looper.
                    if (stoppingTimeout != null) {
                        mainHandler.removeCallbacks(stoppingTimeout);
                    }

                    // ENDED at the end of a finite stream takes this route too: the status becomes
                    // STOPPED unless a new URL is waiting.
                    onAudioStopped();
                    break;
            }
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Log.d(getClass().getSimpleName(), "Listener-onRepeatModeChanged...");
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            Log.d(getClass().getSimpleName(), "Listener-onPlayerError...");
            // Every player error moves on to the next candidate URL; when none remain, the status
            // becomes STOPPED and audioFailed is reported.
            attemptPlayNextAudioURL();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            Log.d(getClass().getSimpleName(), "Listener-onPositionDiscontinuity...");
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Log.d(getClass().getSimpleName(), "Listener-onPlaybackParametersChanged...");
        }

        @Override
        public void onSeekProcessed() {
        }
    }

}
