/*
 * Picks a playlist parser from the file extension of a URL, and downloads and parses that
 * playlist. Every type check goes through getPlaylistType, which isPlaylist and getParser reuse,
 * and parsePlaylist opens the connection before it parses with the chosen parser.
 */
package com.torrator.android.audio.playlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PlaylistUtil {
    private static final Logger logger = LoggerFactory.getLogger(PlaylistUtil.class);

    /**
     * Connect timeout in milliseconds, so 10 seconds; no read timeout is set.
     */
    private static final int TIMEOUT = 10000;

    public static boolean isPlaylist(String url) {
        try {
            getPlaylistType(url);
            return true;
        } catch (InvalidPlaylistException e) {
            return false;
        }
    }

    public static PlaylistParser getParser(String url) throws InvalidPlaylistException {
        switch (getPlaylistType(url)) {
            case PLS:
                return new PlsParser();
            case M3U:
                return new M3uParser();
            // Any type with no parser listed here is reported the same way as an unknown
            // extension.
            default:
                throw new InvalidPlaylistException();
        }
    }

    public static PlaylistType getPlaylistType(String url) throws InvalidPlaylistException {
        try {
            return PlaylistType.lookupByExtension(FilenameUtils.getExtension(url));
        } catch (IllegalArgumentException e) {
            throw new InvalidPlaylistException();
        }
    }

    /**
     * Never throws for download or parse failures; it logs them and returns an empty list.
     */
    public static List<String> parsePlaylist(String url) {
        List<String> streams = new ArrayList<>();

        logger.debug("Downloading playlist from {}", url);

        try {
            URL playlistUrl = new URL(url);
            URLConnection urlConnection = playlistUrl.openConnection();
            urlConnection.setConnectTimeout(TIMEOUT);

            try (InputStream inputStream = urlConnection.getInputStream()) {
                // The parser is picked after the stream is open; an invalid type still closes the
                // stream through try-with-resources.
                PlaylistParser parser = getParser(url);
                streams = parser.parseStreams(inputStream);
            }
        } catch (IOException e) {
            logger.warn("Unable to download playlist from URL: {}", url);
        } catch (InvalidPlaylistException | PlaylistReadException e) {
            logger.warn("{} is not a valid playlist", url);
        }

        return streams;
    }
}
