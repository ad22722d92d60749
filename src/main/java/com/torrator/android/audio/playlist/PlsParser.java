/*
 * Turns a PLS file into its stream URLs: the first non-blank line must be the [playlist] header,
 * then each FileN=url line whose value is a URL is kept, keyed by N. A TreeMap orders the URLs by
 * N rather than by where they appear, and a repeated N keeps the last one.
 */
package com.torrator.android.audio.playlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a PLS playlist: a [playlist] section whose FileN=url entries give the streams, in the
 * order of N.
 */
public class PlsParser extends PlaylistParser {

    /**
     * Group 1 is the number N and group 2 everything after the equals sign; the File key matches
     * in any case.
     */
    private static final Pattern FILE_ENTRY = Pattern.compile("(?i)file(\\d+)\\s*=(.*)");

    @Override
    public List<String> parseStreams(InputStream inputStream) throws IOException, PlaylistReadException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        Map<Integer, String> streams = new TreeMap<>();
        boolean headerFound = false;
        String line;
        while ((line = reader.readLine()) != null) {
            // Strips byte order marks, which would otherwise stop the header from matching.
            line = line.replace("\uFEFF", "").trim();
            if (line.isEmpty()) {
                continue;
            }
            // An empty or blank file never reaches here and returns an empty list.
            if (!headerFound) {
                if (!line.equalsIgnoreCase("[playlist]")) {
                    throw new PlaylistReadException("PLS playlist without a [playlist] header");
                }
                headerFound = true;
                continue;
            }
            Matcher matcher = FILE_ENTRY.matcher(line);
            if (matcher.matches() && isUrl(matcher.group(2))) {
                // For File2=b followed by File1=a, the result is [a, b].
                streams.put(Integer.valueOf(matcher.group(1)), matcher.group(2).trim());
            }
        }
        return new ArrayList<>(streams.values());
    }
}
