/*
 * Lists the shows of one program and plays the one that is tapped. The base class fetches the
 * shows with RetrieveShowListTask and renders them through ShowListAdapter. Choosing a show starts
 * playback and then closes the host activity.
 */
package com.evdavo.android.core.app.fragment;

import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.Show;
import com.evdavo.android.core.model.api.ShowEntity;
import com.evdavo.android.core.task.ws.RetrieveShowListTask;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.evdavo.android.core.ui.FilterableAdapter;
import com.evdavo.android.core.ui.ShowListAdapter;
import com.evdavo.android.core.util.AudioLauncherUtil;

import java.util.List;

public class ShowListFragment extends AudioSelectionListFragment<ShowEntity> {

    public ShowListFragment() {
        super(R.layout.fragment_show_list_layout);
    }

    @Override
    protected void onItemSelected(ShowEntity pickedItem) {
        // The Program is built from the entity and the whole fetched items array, so playback gets
        // the full show list along with the chosen show.
        runWithContext(context -> AudioLauncherUtil.playShow(new Program(programEntity, items), new Show(pickedItem), context, true));

        runWithActivity(activity -> {
            // Closes the selection screen once playback has been started.
            activity.finish();
        });
    }

    @Override
    protected FilterableAdapter<ShowEntity> createAdapter(List<ShowEntity> items) {
        return new ShowListAdapter(getContext(), items);
    }


    @Override
    protected WebServiceTask<Integer, ShowEntity[]> createFetchTask() {
        return new RetrieveShowListTask() {
            @Override
            protected void onSuccess(ShowEntity[] results) {
                // Renders as soon as the task reports success. The base class's post-execute
                // callback then renders the same result again and stops the spinner.
                renderList(results, listView);
            }


            @Override
            protected void onFail(WebServiceException ex) {
            }
        };
    }
}
