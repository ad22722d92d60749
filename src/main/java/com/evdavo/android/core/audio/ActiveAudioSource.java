/*
 * Wraps a stream URL so that it can be compared, or used as a set or map key, by URL alone; two
 * sources with null URLs are equal.
 */
package com.evdavo.android.core.audio;

import java.util.Objects;

/**
 * The stream URL AudioManager plays; equal when the URLs are.
 */
public class ActiveAudioSource {

    private final String audioURL;

    public ActiveAudioSource(String audioURL) {
        this.audioURL = audioURL;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ActiveAudioSource && Objects.equals(audioURL, ((ActiveAudioSource) o).audioURL);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(audioURL);
    }
}
