package com.torrator.android.audio;

import android.os.Handler;
import android.os.Looper;

import com.torrator.android.audio.service.StreamingAudioSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of an audio player: keeps its state and its listeners, and runs player work on the main
 * thread. The on* methods set the state and tell every listener.
 */
public abstract class AudioHandler<T extends StreamingAudioSource, L extends AudioHandlerListener<T>> {

    protected volatile AudioPlayerState audioPlayerState = AudioPlayerState.STOPPED;
    protected final List<L> audioHandlerListeners = new CopyOnWriteArrayList<>();
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AudioHandler(L listener) {
        audioHandlerListeners.add(listener);
    }

    /**
     * Posts the work to the main thread, so calls reach the player in the order they were made.
     */
    protected void runOnHandler(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public boolean isPlaying() {
        return AudioPlayerState.PLAYING == audioPlayerState;
    }

    public boolean isLoading() {
        return AudioPlayerState.PREPARING == audioPlayerState || AudioPlayerState.BUFFERING == audioPlayerState;
    }

    /**
     * True once stopped or paused, and while a stop is on its way.
     */
    public boolean isStopped() {
        return AudioPlayerState.STOPPED == audioPlayerState || AudioPlayerState.STOPPING == audioPlayerState;
    }

    public boolean isDestroyed() {
        return AudioPlayerState.DESTROYED == audioPlayerState;
    }

    /**
     * Final: the listeners are dropped, so they hear nothing from this handler afterwards.
     */
    public void destroy() {
        audioPlayerState = AudioPlayerState.DESTROYED;
        audioHandlerListeners.clear();
    }

    protected void onAudioStarted(T source) {
        setState(AudioPlayerState.PLAYING);
        for (L listener : audioHandlerListeners) {
            listener.playerStarted(source);
        }
    }

    protected void onPlayerLoading() {
        setState(AudioPlayerState.BUFFERING);
        for (L listener : audioHandlerListeners) {
            listener.playerLoading();
        }
    }

    protected void onAudioStopped() {
        setState(AudioPlayerState.STOPPED);
        for (L listener : audioHandlerListeners) {
            listener.playerStopped();
        }
    }

    protected void onAudioFailedToPlay(Exception ex) {
        setState(AudioPlayerState.STOPPED);
        for (L listener : audioHandlerListeners) {
            listener.audioFailed(ex);
        }
    }

    private void setState(AudioPlayerState state) {
        if (!isDestroyed()) {
            audioPlayerState = state;
        }
    }

    public abstract void playAudio(T source);

    public abstract void stopAudio();

    public abstract boolean requestAudioFocus();
}
