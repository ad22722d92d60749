package com.torrator.android.audio.model;

import android.graphics.Bitmap;

/**
 * What the media session shows of a source: artist, track, album and an optional picture.
 */
public class AudioMetadata {

    private final String artist;
    private final String track;
    private final String album;
    private final Bitmap art;

    public AudioMetadata(String artist, String track, String album, Bitmap art) {
        this.artist = artist;
        this.track = track;
        this.album = album;
        this.art = art;
    }

    public String getArtist() {
        return artist;
    }

    public String getTrack() {
        return track;
    }

    public String getAlbum() {
        return album;
    }

    /**
     * May be null when no picture is loaded.
     */
    public Bitmap getArt() {
        return art;
    }
}
