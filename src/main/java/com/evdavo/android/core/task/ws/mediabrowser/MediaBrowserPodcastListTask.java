/*
 * Fetches one program's podcasts and answers a detached media-browser result with one playable
 * item per podcast. WebServiceTask calls either onSuccess or onFail after the fetch, and each of
 * them sends the result, so the browser gets exactly one answer.
 */
package com.evdavo.android.core.task.ws.mediabrowser;

import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.evdavo.android.core.model.api.PodcastEntity;
import com.evdavo.android.core.task.ws.RetrievePodcastListTask;
import com.gregmarut.resty.exception.WebServiceException;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a program's podcasts and sends them to a media browser as playable items whose media
 * ID is the audio URL. A failed download sends an empty list.
 */
public class MediaBrowserPodcastListTask extends RetrievePodcastListTask {

    private final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;

    public MediaBrowserPodcastListTask(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        this.result = result;
        // Detached here because the podcasts arrive only after the browser service's load call has
        // returned.
        result.detach();
    }

    @Override
    protected void onSuccess(PodcastEntity[] podcasts) {
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        // Guards against a body that parses to null, which then sends an empty list.
        if (podcasts != null) {
            for (final PodcastEntity podcast : podcasts) {
                final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(podcast.getAudioFeed())
                        .setMediaUri(Uri.parse(podcast.getAudioFeed()))
                        .setTitle(podcast.getTitle())
                        .build();
                mediaItems.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        }
        result.sendResult(mediaItems);
    }

    @Override
    protected void onFail(WebServiceException exception) {
        // A failed download sends an empty list rather than leaving the detached result without an
        // answer.
        result.sendResult(new ArrayList<>());
    }
}
