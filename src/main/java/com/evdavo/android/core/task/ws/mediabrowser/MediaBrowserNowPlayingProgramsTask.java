/*
 * Acts as a callback on a now-playing fetch and turns its result into media items for a pending
 * media-browser result. The constructor detaches the result so the browser service can return
 * before the data arrives. onPostExecute later builds one item per program, with the prefix plus
 * the program ID as media ID, the name as title and the on-air title as subtitle, and sends the
 * list. The static helpers recognise and parse the "program_" IDs this class hands out, and the
 * podcasts subclass reuses the constructor and matcher with its own prefix and flag.
 */
package com.evdavo.android.core.task.ws.mediabrowser;

import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.NowPlayingProgramEntity;
import com.gregmarut.android.commons.task.TaskCallBackAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the now-playing programs to a media browser as playable items whose media IDs are
 * "program_" and the program ID. The result is detached at once and sent when the fetch answers.
 */
public class MediaBrowserNowPlayingProgramsTask extends TaskCallBackAdapter<NowPlayingEntity> {

    private static final String PREFIX = "program_";

    /**
     * The result is sent once, in onPostExecute.
     */
    private final MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result;
    private final String prefix;
    private final int flags;

    public MediaBrowserNowPlayingProgramsTask(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result) {
        this(result, PREFIX, MediaBrowserCompat.MediaItem.FLAG_PLAYABLE);
    }

    protected MediaBrowserNowPlayingProgramsTask(MediaBrowserServiceCompat.Result<List<MediaBrowserCompat.MediaItem>> result,
                                                 String prefix, int flags) {
        this.result = result;
        this.prefix = prefix;
        this.flags = flags;
        // MediaBrowserServiceCompat needs detach before onLoadChildren returns when the answer
        // comes later, so it happens at construction.
        result.detach();
    }

    /**
     * A failed fetch (null) sends an empty list.
     */
    @Override
    public void onPostExecute(NowPlayingEntity nowPlayingEntity) {
        final List<MediaBrowserCompat.MediaItem> mediaItems = new ArrayList<>();
        if (nowPlayingEntity != null) {
            for (final NowPlayingProgramEntity program : nowPlayingEntity.getPrograms()) {
                final MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(prefix + program.getProgramID())
                        .setTitle(program.getName())
                        .setSubtitle(program.getTitle())
                        .build();
                mediaItems.add(new MediaBrowserCompat.MediaItem(description, flags));
            }
        }
        // Sent even when the list is empty, so the browser always gets an answer.
        result.sendResult(mediaItems);
    }

    public static boolean isMediaIdMatches(String mediaId) {
        return matches(mediaId, PREFIX);
    }

    public static int parseProgramID(String mediaId) {
        // Expects an ID already accepted by isMediaIdMatches: "program_42" gives 42.
        return Integer.parseInt(mediaId.substring(PREFIX.length()));
    }

    static boolean matches(String mediaId, String prefix) {
        // "program_42" matches, while "program_" and "program_x" do not. The limit of 9 digits
        // keeps parseInt within int range, since 999999999 is below Integer.MAX_VALUE.
        return mediaId.startsWith(prefix) && mediaId.substring(prefix.length()).matches("\\d{1,9}");
    }
}
