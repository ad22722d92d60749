package com.torrator.android.audio;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.exoplayer2.source.MediaSource;
import com.torrator.android.audio.playlist.PlaylistReadException;
import com.torrator.android.audio.playlist.PlaylistUtil;
import com.torrator.android.audio.service.StreamingAudioSource;

import java.util.Collections;
import java.util.List;

/**
 * Also plays .pls and .m3u URLs: the playlist is resolved off the main thread, then its streams
 * are played in turn. A stream that fails moves on to the next; when every one has failed,
 * listeners hear audioFailed.
 */
public class PlaylistSupportedStreamingAudioPlayer<T extends StreamingAudioSource> extends StreamingAudioPlayer<T> {

    /**
     * The source whose playlist is being resolved; a later play, pause or stop clears it, and the
     * resolution is then dropped.
     */
    private T resolvingSource;
    private T streamSource;
    private List<String> streamUrls = Collections.emptyList();
    private int streamIndex;

    public PlaylistSupportedStreamingAudioPlayer(StreamingAudioPlayerListener<T> listener, Context context, String userAgent) {
        super(listener, context, userAgent);
    }

    @Override
    public void playAudio(final T audioSource) {
        final String url = audioSource.getAudioUrl();
        resolvingSource = null;
        if (url == null || !PlaylistUtil.isPlaylist(url)) {
            playStreams(audioSource, url == null ? Collections.<String>emptyList() : Collections.singletonList(url));
            return;
        }

        resolvingSource = audioSource;
        onPlayerLoading();
        // PREPARING makes the player ignore the idle state of the stream it stops here.
        audioPlayerState = AudioPlayerState.PREPARING;
        runOnHandler(() -> getExoPlayer().stop());

        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final List<String> streams = PlaylistUtil.parsePlaylist(url);
            runOnHandler(() -> {
                if (resolvingSource == audioSource && !isDestroyed()) {
                    resolvingSource = null;
                    playStreams(audioSource, streams);
                }
            });
        });
    }

    @Override
    public void pauseAudio(boolean allowResumeFromFocusGain) {
        final boolean resolving = cancelResolving();
        super.pauseAudio(allowResumeFromFocusGain);
        if (resolving) {
            // The player is idle, so no idle state reports the pause.
            onAudioStopped();
        }
    }

    @Override
    public void stopAudio() {
        final boolean resolving = cancelResolving();
        super.stopAudio();
        if (resolving) {
            onAudioStopped();
        }
    }

    private boolean cancelResolving() {
        final boolean resolving = resolvingSource != null;
        resolvingSource = null;
        return resolving;
    }

    private void playStreams(T audioSource, List<String> streams) {
        streamSource = audioSource;
        streamUrls = streams;
        streamIndex = 0;
        if (streams.isEmpty()) {
            super.onAudioFailedToPlay(new PlaylistReadException("No stream to play for " + audioSource.getAudioUrl()));
            // The player is idle, so the stop that ends the service's playback is reported here.
            onAudioStopped();
        } else {
            super.playAudio(audioSource);
        }
    }

    /**
     * Plays the current stream of the resolved list in place of the source's own URL.
     */
    @Override
    protected MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        return super.buildMediaSource(Uri.parse(streamUrls.get(streamIndex)), overrideExtension);
    }

    @Override
    protected void onAudioFailedToPlay(Exception ex) {
        if (streamIndex + 1 < streamUrls.size()) {
            streamIndex++;
            // PREPARING makes the player ignore the idle state that follows the error.
            audioPlayerState = AudioPlayerState.PREPARING;
            super.playAudio(streamSource);
        } else {
            super.onAudioFailedToPlay(ex);
        }
    }
}
