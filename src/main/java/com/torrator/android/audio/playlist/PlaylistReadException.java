package com.torrator.android.audio.playlist;

/**
 * Thrown when a playlist's content cannot be read as its format.
 */
public class PlaylistReadException extends Exception {

    public PlaylistReadException(String message) {
        super(message);
    }
}
