package com.torrator.android.audio;

import com.torrator.android.audio.service.StreamingAudioSource;

/**
 * Told by an AudioHandler when its player starts, stops, loads, changes source or fails.
 */
public interface AudioHandlerListener<T extends StreamingAudioSource> {
    void playerStarted(T currentStreamingAudioSource);
    void playerStopped();
    void playerLoading();
    void playerChanging();
    void audioFailed(Exception ex);
}
