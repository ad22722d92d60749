/*
 * Supplies the podcast-specific parts of AudioSelectionListFragment: a RetrievePodcastListTask
 * that fetches the episodes, an adapter that renders each one in an item_audio row, and a
 * selection handler. A picked episode is wrapped together with the fragment's programEntity and
 * handed to AudioLauncherUtil.
 */
package com.evdavo.android.core.app.fragment;

import com.evdavo.android.core.R;
import com.evdavo.android.core.model.Podcast;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.PodcastEntity;
import com.evdavo.android.core.task.ws.RetrievePodcastListTask;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.evdavo.android.core.ui.FilterableAdapter;
import com.evdavo.android.core.util.AudioLauncherUtil;

import java.util.List;

/**
 * Lists the podcasts of the program from the arguments. Picking one plays it and opens the program
 * screen.
 */
public class PodcastListFragment extends AudioSelectionListFragment<PodcastEntity> {

    public PodcastListFragment() {
        super(R.layout.fragment_show_list_layout);
    }

    @Override
    protected void onItemSelected(PodcastEntity pickedItem) {
        // Both entities are wrapped in model objects because AudioLauncherUtil takes a Program and
        // a Podcast, not API entities.
        runWithContext(context -> AudioLauncherUtil.playPodcastAndLaunchProgramActivity(new Program(programEntity), new Podcast(pickedItem), context));
    }

    @Override
    protected FilterableAdapter<PodcastEntity> createAdapter(List<PodcastEntity> items) {
        return new FilterableAdapter<PodcastEntity>(getContext(), items, R.layout.item_audio) {
            @Override
            protected String getText(PodcastEntity podcast) {
                // The episode title is the only text each row gets.
                return podcast.getTitle();
            }
        };
    }

    @Override
    protected WebServiceTask<Integer, PodcastEntity[]> createFetchTask() {
        return new RetrievePodcastListTask();
    }
}
