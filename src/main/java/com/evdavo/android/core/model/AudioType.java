package com.evdavo.android.core.model;

/**
 * The kind of audio a source plays: a live show or a podcast episode.
 */
public enum AudioType {
    SHOW, PODCAST
}
