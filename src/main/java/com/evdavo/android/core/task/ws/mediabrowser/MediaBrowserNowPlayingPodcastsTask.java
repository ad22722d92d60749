package com.evdavo.android.core.task.ws.mediabrowser;

import android.support.v4.media.MediaBrowserCompat;

import androidx.media.MediaBrowserServiceCompat;

import java.util.List;

/**
 * Sends the programs that have podcasts to a media browser as browsable items whose media IDs are
 * "podcasts_" and the program ID.
 */
public class MediaBrowserNowPlayingPodcastsTask extends MediaBrowserNowPlayingProgramsTask {

    private static final String PREFIX = "podcasts_";

    public MediaBrowserNowPlayingPodcastsTask(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        super(result, PREFIX, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE);
    }

    public static boolean isMediaIdMatches(String parentId) {
        return matches(parentId, PREFIX);
    }

    public static int parseProgramID(String parentId) {
        return Integer.parseInt(parentId.substring(PREFIX.length()));
    }
}
