package com.torrator.android.audio;

import com.torrator.android.audio.service.StreamingAudioSource;

/**
 * Adds the pause and audio session callbacks of a StreamingAudioPlayer.
 */
public interface StreamingAudioPlayerListener<T extends StreamingAudioSource> extends AudioHandlerListener<T> {
    void playerPaused();
    void audioSessionIDChanged(int audioSessionId);
}
