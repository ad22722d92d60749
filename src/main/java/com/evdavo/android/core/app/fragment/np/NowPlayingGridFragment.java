/*
 * Shows the current now-playing programs in a grid with pull-to-refresh, filling in the hooks of
 * NowPlayingFragment. A swipe or a call to refreshTheList turns the spinner on and passes control
 * to the superclass. fetch and cancel pass the caller's callback to the NowPlayingProgramService
 * singleton. renderNowPlaying and onFailed each turn the spinner off again. Each render builds a
 * new grid adapter. invalidateView reuses that adapter to reload favorite IDs without fetching
 * again. onCreateView must bind the view fields before any of these methods run.
 */
package com.evdavo.android.core.app.fragment.np;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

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
import com.evdavo.android.core.ui.NowPlayingProgramGridAdapter;
import com.evdavo.android.core.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NowPlayingGridFragment extends NowPlayingFragment {


    /**
     * Turned on in refreshTheList and turned off in both onFailed and renderNowPlaying, so a
     * refresh always ends one way or the other.
     */
    private SwipeRefreshLayout refreshNowPlaying;
    private GridView nowPlayingGridView;
    private View emptyView;

    /**
     * Stays null until the first non-empty render, so getBaseProgramAdapter can return null before
     * then.
     */
    private NowPlayingProgramGridAdapter adapter;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        final View rootView = inflater.inflate(R.layout.fragment_grid_layout, container, false);

        refreshNowPlaying = rootView.findViewById(R.id.refreshNowPlaying);
        nowPlayingGridView = rootView.findViewById(R.id.nowPlayingGrid);

        emptyView = rootView.findViewById(R.id.empty);

        //setup refresh listener which triggers new data loading
        refreshNowPlaying.setOnRefreshListener(this::refreshTheList);

        nowPlayingGridView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The cast assumes the adapter's items are Program instances; otherwise it throws
            // ClassCastException.
            final Program program = (Program) adapterView.getItemAtPosition(i);
            onProgramSelected(program);
        });

        nowPlayingGridView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            final Program program =  (Program) adapterView.getItemAtPosition(i);
            // Returns the superclass result to the grid; true marks the long press as consumed, so
            // no click follows it.
            return onProgramLongSelected(program, view);
        });


        return rootView;

    }

    @Override
    public void refreshTheList() {
        // The spinner is turned on here as well, so it also shows when a refresh is started from
        // code rather than by a swipe.
        refreshNowPlaying.setRefreshing(true);
        super.refreshTheList();
    }

    @Override
    public void onFailed() {
        // Only the spinner is cleared; the grid keeps whatever it showed before.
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


        final List<NowPlayingProgram> programs = nowPlaying.getPrograms();
        // With no programs, the empty view replaces the grid; the adapter from an earlier render
        // is kept as it is.
        if (programs.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            nowPlayingGridView.setVisibility(View.GONE);
        } else {
            // A new adapter is built on every non-empty render instead of updating the old one.
            adapter = new NowPlayingProgramGridAdapter(getActivity(), programs, getBitmapLoader());
            nowPlayingGridView.setAdapter(adapter);
            emptyView.setVisibility(View.GONE);
            nowPlayingGridView.setVisibility(View.VISIBLE);
        }

        //setting refresh flag to false only after loading was complete
        refreshNowPlaying.setRefreshing(false);
    }

    @Override
    protected void invalidateView() {
        // Before the first non-empty render there is no adapter, and only the redraw request below
        // runs.
        if (adapter != null) {
            adapter.reloadFavoriteProgramIDs();
            adapter.notifyDataSetChanged();
        }

        nowPlayingGridView.invalidate();
    }


    @Override
    protected BaseProgramAdapter<NowPlayingProgram> getBaseProgramAdapter() {
        return adapter;
    }

    /**
     *
     * @return
     *  since we are in the GridFragment we need to switch the user to a ListFragment
     */
    @Override
    public Set<MenuItemType> getSupportedMenuItems() {
        // A new set is built on each call, so callers get their own copy of the set.
        return new HashSet<>(Arrays.asList(MenuItemType.SEARCH, MenuItemType.SWITCH_TO_LIST));
    }

}
