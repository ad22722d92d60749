package com.evdavo.android.core.service.audio;

import com.torrator.android.audio.StreamingAudioPlayer;
import com.torrator.android.audio.service.AudioHandlerServiceBinder;

/**
 * The binder of TSLAudioService: pause, stop and 30-second seeks, plus the scanner state.
 * These methods have no overloads, so they can be passed as method references to
 * AudioServiceConnection.run.
 */
public abstract class AbstractTSLAudioServiceBinder extends AudioHandlerServiceBinder<TSLAudioSource, TSLAudioServiceListener, StreamingAudioPlayer<TSLAudioSource>> {

    private final TSLAudioService service;

    public AbstractTSLAudioServiceBinder(TSLAudioService service) {
        super(service);
        this.service = service;
    }

    /**
     * Listeners hear onPauseAudio once the player has paused.
     */
    public void pauseAudio() {
        getAudioHandler().pauseAudio(false);
    }

    /**
     * Stops the audio and the scanner.
     */
    public void stop() {
        service.stopAudio();
    }

    public void seekAhead30() {
        service.fastForwardAudioSource();
    }

    public void seekBehind30() {
        service.rewindAudioSource();
    }

    public abstract boolean isScanning();

    public abstract void cancelScanner();
}
