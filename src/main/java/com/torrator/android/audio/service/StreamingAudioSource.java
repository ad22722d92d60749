package com.torrator.android.audio.service;

import java.io.Serializable;

/**
 * Something a streaming player can play. Implementations define equals and hashCode, which decide
 * whether a source is the one already playing.
 */
public interface StreamingAudioSource extends Serializable {

    String getAudioUrl();

    /**
     * The position in milliseconds to start at, or null for the default position.
     */
    Long getPosition();
}
