/*
 * Abstract base for playlist formats: each subclass turns an input stream into a list of stream
 * strings, and the URL overload opens a connection, passes its stream to that method and closes it
 * afterwards, even when parsing throws.
 */
package com.torrator.android.audio.playlist;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public abstract class PlaylistParser {
    public abstract List<String> parseStreams(InputStream inputStream) throws IOException, PlaylistReadException;

    public List<String> parseStreams(URL url) throws IOException, PlaylistReadException {
        URLConnection urlConnection = url.openConnection();
        urlConnection.connect();

        try (InputStream input = urlConnection.getInputStream()) {
            return parseStreams(input);
        }
    }

    protected boolean isUrl(String string) {
        try {
            // Only checks that the trimmed text parses as a URL; text without a protocol such as
            // "http:" is rejected.
            new URL(string.trim());
            return true;
        } catch (MalformedURLException e) {
            return false;
        }
    }
}
