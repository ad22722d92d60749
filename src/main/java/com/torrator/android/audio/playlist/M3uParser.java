package com.torrator.android.audio.playlist;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads an M3U playlist: every line that is neither blank nor a # comment and holds a URL is a
 * stream, in file order.
 */
public class M3uParser extends PlaylistParser {

    @Override
    public List<String> parseStreams(InputStream inputStream) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        List<String> streams = new ArrayList<>();
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.replace("\uFEFF", "").trim();
            if (!line.isEmpty() && !line.startsWith("#") && isUrl(line)) {
                streams.add(line);
            }
        }
        return streams;
    }
}
