/*
 * Pins small rules the other tests rest on. ApplicationRepository returns favourite ids in the
 * order they were saved. NowPlaying.sort moves favourites to the front and keeps server order
 * within each group. The OK button of an OK/Cancel dialog runs only its own callback.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.util.AlertDialogUtil;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;

/** The rules the jobs rest on. */
public class RulesTest extends AppCase {

    private static final Gson GSON = new Gson();

    @Test
    public void repositoryKeepsFavouritesInOrder() {
        // 302 is saved before 301, and the list must keep that order rather than sort by id.
        saveFavourites(302, 301);
        assertEquals(Arrays.asList(302, 301), new ArrayList<>(new ApplicationRepository(host.app).getFavoritePrograms().getProgramIDs()));
    }

    @Test
    public void nowPlayingSortPutsFavouritesFirstInServerOrder() {
        final NowPlaying nowPlaying = new NowPlaying(GSON.fromJson(
                "{\"programs\": [{\"programID\": 1}, {\"programID\": 2}, {\"programID\": 3}, {\"programID\": 4}]}", NowPlayingEntity.class));
        // With favourites {4, 2}, ids 2 and 4 lead in their server order, then 1 and 3 follow;
        // sorting with null restores the plain server order.
        nowPlaying.sort(new HashSet<>(Arrays.asList(4, 2)));
        assertEquals(Arrays.asList(2, 4, 1, 3), ids(nowPlaying));
        nowPlaying.sort(null);
        assertEquals(Arrays.asList(1, 2, 3, 4), ids(nowPlaying));
    }

    @Test
    public void okInAnOkCancelDialogRunsOnlyTheOkCallback() {
        final List<String> ran = new ArrayList<>();
        AlertDialogUtil.showOKCancelDialog(Robolectric.setupActivity(Activity.class), "Sure?", "Title",
                () -> ran.add("ok"), () -> ran.add("cancel")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so that any work posted by the click runs before the list is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("ok"), ran);
    }

    private static List<Integer> ids(NowPlaying nowPlaying) {
        return nowPlaying.getPrograms().stream().map(Program::getProgramID).collect(Collectors.toList());
    }
}
