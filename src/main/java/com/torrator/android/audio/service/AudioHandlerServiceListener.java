/*
 * Callbacks that the service sends to weakly held listeners; only onPlayAudio is guaranteed a
 * non-null source.
 */
package com.torrator.android.audio.service;

public interface AudioHandlerServiceListener<T extends StreamingAudioSource> {
    void onPlayAudio(T currentStreamingAudioSource);
    void onStopAudio(T currentStreamingAudioSource);
    void onLoadingAudio(T currentStreamingAudioSource);
    void onAudioFailed(T currentStreamingAudioSource);
}
