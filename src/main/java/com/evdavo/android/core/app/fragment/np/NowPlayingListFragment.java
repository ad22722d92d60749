/*
 * Shows the current now-playing programs in a scrolling list with pull-to-refresh, filling in the
 * hooks of NowPlayingFragment. A refresh turns the spinner on and defers to the superclass. fetch
 * and cancel pass through to the NowPlayingProgramService singleton. Rendering or failure turns
 * the spinner off. Unlike the grid, the list adapter is given the whole NowPlaying object rather
 * than only its program list. invalidateView refreshes favorites on the existing adapter without
 * fetching again.
 */
package com.evdavo.android.core.app.fragment.np;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gregmarut.android.commons.task.TaskCallBackListener;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.NowPlayingProgram;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.service.nowplaying.NowPlayingProgramService;
import com.evdavo.android.core.ui.BaseProgramAdapter;
import com.evdavo.android.core.ui.NowPlayingProgramListAdapter;
import com.evdavo.android.core.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class NowPlayingListFragment extends NowPlayingFragment {

    /**
     * The spinner is set on in refreshTheList and cleared in onFailed and renderNowPlaying.
     */
    private SwipeRefreshLayout refreshNowPlaying;
    private ListView nowPlayingListView;
    private View emptyView;

    /**
     * Null until the first non-empty render, which is also what getBaseProgramAdapter returns
     * before then.
     */
    private NowPlayingProgramListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached here; the fragment framework adds the returned view to the
        // container.
        final View rootView = inflater.inflate(R.layout.fragment_list_layout, container, false);

        refreshNowPlaying = rootView.findViewById(R.id.refreshNowPlaying);
        nowPlayingListView = rootView.findViewById(R.id.nowPlayingList);
        emptyView = rootView.findViewById(R.id.empty);

        //setup refresh listener which triggers new data loading
        refreshNowPlaying.setOnRefreshListener(this::refreshTheList);

        nowPlayingListView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Works only while the adapter's items are Program instances; any other item type
            // fails at this cast.
            final Program program = (Program) adapterView.getItemAtPosition(i);
            onProgramSelected(program);
        });

        nowPlayingListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            final Program program =  (Program) adapterView.getItemAtPosition(i);

            // A true result consumes the long press, so the plain click listener does not fire for
            // it.
            return onProgramLongSelected(program, view);
        });

        return rootView;
    }

    @Override
    public void refreshTheList() {
        // The spinner is shown before the superclass starts loading, so a refresh started from
        // code looks the same as a swipe.
        refreshNowPlaying.setRefreshing(true);
        super.refreshTheList();
    }

    @Override
    public void onFailed() {
        // On failure the list keeps its previous content; only the spinner stops.
        refreshNowPlaying.setRefreshing(false);
    }

    @Override
    protected void fetch(final TaskCallBackListener<NowPlayingEntity> callBack) {
        NowPlayingProgramService.getInstance().fetch(callBack);
    }

    @Override
    protected void cancel(final TaskCallBackListener<NowPlayingEntity> callBack) {
        NowPlayingProgramService.getInstance().cancel(callBack);
    }

    @Override
    protected void renderNowPlaying(NowPlaying nowPlaying) {
        Log.d(getClass().getSimpleName(), "Rendering NowPlaying list");

        //sort it by favorites
        nowPlaying.sort(getFavoriteProgramIDs());

        // An empty result hides the list and shows the empty view, while any earlier adapter stays
        // in the field.
        if (nowPlaying.getPrograms().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            nowPlayingListView.setVisibility(View.GONE);
        } else {
            // The adapter takes the whole NowPlaying object, so it reads the order that the sort
            // above produced.
            adapter = new NowPlayingProgramListAdapter(getActivity(), nowPlaying, getBitmapLoader());
            nowPlayingListView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            emptyView.setVisibility(View.GONE);
            nowPlayingListView.setVisibility(View.VISIBLE);
        }

        //stop the loading of the view
        refreshNowPlaying.setRefreshing(false);
    }

    @Override
    protected void invalidateView() {
        // No adapter exists until a non-empty render; until then only the redraw request runs.
        if (adapter != null) {
            adapter.reloadFavoriteProgramIDs();
            adapter.notifyDataSetChanged();
        }

        nowPlayingListView.invalidate();
    }


    @Override
    protected BaseProgramAdapter<NowPlayingProgram> getBaseProgramAdapter() {
        return adapter;
    }

    /**
     *
     * @return
     *  since we are in the ListFragment we need to switch the user to a GridFragment
     */
    @Override
    public Set<MenuItemType> getSupportedMenuItems() {
        // Returns a new mutable set on each call, which offers the grid layout as the alternative
        // view.
        return new HashSet<>(Arrays.asList(MenuItemType.SEARCH, MenuItemType.SWITCH_TO_GRID));
    }

}
