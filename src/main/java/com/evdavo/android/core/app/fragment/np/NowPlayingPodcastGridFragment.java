/*
 * Fills the now playing grid from NowPlayingPodcastService instead of the live list; fetch and
 * cancel both pass their callback straight to that service's singleton. Choosing a program opens
 * AudioSelectionActivity for it with live-show display off. BaseNPFragment.onResume pushes the
 * podcasts title and the search-only menu to the host.
 */
package com.evdavo.android.core.app.fragment.np;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.gregmarut.android.commons.task.TaskCallBackListener;
import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.AudioSelectionActivity;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.service.nowplaying.NowPlayingPodcastService;

import java.util.Collections;
import java.util.Set;

/**
 * Grid of the programs that have podcasts. Tapping one opens audio selection on its podcasts.
 */
public class NowPlayingPodcastGridFragment extends NowPlayingGridFragment {

    @Override
    protected void fetch(final TaskCallBackListener<NowPlayingEntity> callBack) {
        NowPlayingPodcastService.getInstance().fetch(callBack);
    }

    @Override
    protected void cancel(final TaskCallBackListener<NowPlayingEntity> callBack) {
        NowPlayingPodcastService.getInstance().cancel(callBack);
    }

    @Override
    protected void onProgramSelected(@NonNull Program selectedProgram) {
        runWithActivity(activity -> {
            final Intent intent = new Intent(activity, AudioSelectionActivity.class);
            // The entity can travel as an extra because ProgramEntity is Serializable; the key
            // strings must match the ones AudioSelectionActivity reads.
            intent.putExtra("extra_program_entity", selectedProgram.getProgramEntity());
            // Set to false because this grid is reached from the podcasts tab.
            intent.putExtra("extra_display_live_shows", false);
            activity.startActivity(intent);
        });
    }

    @Override
    protected int getTitleResource() {
        // Read by BaseNPFragment.onResume and passed to the host through updateTitle.
        return R.string.tab_podcasts;
    }

    /**
     * Only search: the layout switch belongs to the now playing programs.
     */
    @Override
    public Set<MenuItemType> getSupportedMenuItems() {
        // Collections.singleton returns an immutable set, so callers cannot add items to it.
        return Collections.singleton(MenuItemType.SEARCH);
    }
}
