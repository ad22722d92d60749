package com.evdavo.android.core.task;

import com.gregmarut.android.commons.task.CallBackTask;
import com.torrator.android.audio.playlist.PlaylistUtil;

import java.util.List;

/**
 * Downloads the playlist at the given URL and gives its stream URLs; an empty list on failure.
 */
public class PlaylistDownloader extends CallBackTask<String, Void, List<String>> {

    @Override
    protected List<String> doInBackground(String... playlistUrls) {
        return PlaylistUtil.parsePlaylist(playlistUrls[0]);
    }
}
