/*
 * Adds a pause callback; the base service shown never calls it.
 */
package com.torrator.android.audio.service;

public interface StreamingAudioHandlerServiceListener<T extends StreamingAudioSource> extends AudioHandlerServiceListener<T> {
    void onPauseAudio(T currentStreamingAudioSource);
}
