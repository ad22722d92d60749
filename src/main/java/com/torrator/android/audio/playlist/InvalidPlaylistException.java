package com.torrator.android.audio.playlist;

/**
 * Thrown when a URL does not name a known playlist type.
 */
public class InvalidPlaylistException extends Exception {
}
