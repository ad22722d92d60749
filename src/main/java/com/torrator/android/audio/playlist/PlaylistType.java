package com.torrator.android.audio.playlist;

/**
 * The playlist formats, known by their file extension.
 */
public enum PlaylistType {
    PLS("pls"), M3U("m3u");

    private final String extension;

    PlaylistType(String extension) {
        this.extension = extension;
    }

    /**
     * Ignores case. Any other extension, m3u8 included (ExoPlayer plays HLS itself), throws
     * IllegalArgumentException.
     */
    public static PlaylistType lookupByExtension(String extension) {
        for (PlaylistType type : values()) {
            if (type.extension.equalsIgnoreCase(extension)) {
                return type;
            }
        }
        throw new IllegalArgumentException("Not a playlist extension: " + extension);
    }
}
