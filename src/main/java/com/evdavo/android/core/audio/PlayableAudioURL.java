package com.evdavo.android.core.audio;

import com.torrator.android.audio.playlist.PlaylistUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A requested URL and the stream URLs to try for it, in turn: the URL itself, or a playlist's
 * entries once they are added.
 */
public class PlayableAudioURL {

    private final String audioURL;
    private final List<String> candidates = new ArrayList<>();
    private int nextCandidate;
    private String currentPlayableAudioURL;

    public PlayableAudioURL(String audioURL) {
        this.audioURL = audioURL;
        if (!isPlaylist()) {
            candidates.add(audioURL);
        }
    }

    /**
     * Judged by the extension only.
     */
    public boolean isPlaylist() {
        return PlaylistUtil.isPlaylist(audioURL);
    }

    public String getAudioURL() {
        return audioURL;
    }

    public void addPlaylistContent(List<String> playlistContent) {
        candidates.addAll(playlistContent);
    }

    public boolean hasNextPlayableAudioURL() {
        return nextCandidate < candidates.size();
    }

    /**
     * Moves on to the next candidate, which becomes the current one.
     */
    public String getNextPlayableAudioURL() {
        currentPlayableAudioURL = candidates.get(nextCandidate++);
        return currentPlayableAudioURL;
    }

    /**
     * Null until a candidate has been taken.
     */
    public String getCurrentPlayableAudioURL() {
        return currentPlayableAudioURL;
    }
}
