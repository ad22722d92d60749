/*
 * Fetches an array of items for one program and shows them in a swipe-to-refresh list. onCreate
 * reads the program from the fragment arguments, and onCreateView wires the list taps and the
 * refresh gesture. onStart calls refreshTheList, which runs the subclass's fetch task on the
 * thread pool and passes the result to renderList. A non-null fetchItemsTask marks a fetch in
 * progress, so refreshes requested during that fetch are ignored. Subclasses supply the fetch
 * task, the adapter and what happens when an item is tapped.
 */
package com.evdavo.android.core.app.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gregmarut.android.commons.task.TaskCallBackAdapter;
import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.AudioSelectionActivity;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.evdavo.android.core.ui.FilterableAdapter;
import com.evdavo.android.core.util.Log;

import java.util.Arrays;
import java.util.List;

public abstract class AudioSelectionListFragment<T> extends TSLFragment {

    /**
     * Holds the last fetched result, set in the task callback; it may be null or empty, and
     * renderList treats both as "nothing to show".
     */
    protected T[] items;
    protected SwipeRefreshLayout refreshList;
    protected View emptyView;
    protected ListView listView;
    protected ProgramEntity programEntity;
    /**
     * Layout resource that onCreateView inflates; it must contain views with the ids refreshList,
     * list and empty, or the lookups below return null.
     */
    private final int layoutId;

    private AudioSelectionActivity listener;
    /**
     * Non-null only while a fetch is running; the post-execute callback sets it back to null.
     */
    private WebServiceTask<Integer, T[]> fetchItemsTask;

    public AudioSelectionListFragment(int layoutId) {
        this.layoutId = layoutId;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here; if the entry is missing, programEntity stays null
        // and refreshTheList falls back to the empty view.
        programEntity = (ProgramEntity) getArguments().getSerializable("extra_program_entity");
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View results = inflater.inflate(layoutId, container, false);

        // These three views are shared with renderList and refreshTheList, so both depend on
        // onCreateView having run first.
        refreshList = results.findViewById(R.id.refreshList);
        listView    = results.findViewById(R.id.list);
        emptyView   = results.findViewById(R.id.empty);

        // setup the refresher
        refreshList.setOnRefreshListener(this::refreshTheList);

        // handle item selection
        listView.setOnItemClickListener((parent, view, position, id) -> onItemSelected((T) parent.getItemAtPosition(position)));

        return results;
    }


    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);


        try {
            // The host activity must be an AudioSelectionActivity, because renderList reports each
            // new adapter to it.
            listener = (AudioSelectionActivity) context;

        } catch (final ClassCastException e) {
            // Rethrows with a message that names the required type instead of the bare cast
            // failure.
            throw new ClassCastException(context.toString() + " must implement " + AudioSelectionActivity.class.getName());
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so returning to the screen reloads the list from the web service.
        refreshTheList();
    }


    /**
     * Null and empty arrays both remove the adapter and show the empty view. Otherwise a new
     * adapter is built over a list view of the array, set on the ListView and handed to the
     * activity, and the empty view is hidden.
     */
    protected void renderList(T[] items, ListView listView) {
        if (items == null || items.length == 0) {
            listView.setAdapter(null);
            emptyView.setVisibility(View.VISIBLE);

        } else {
            FilterableAdapter<T> adapter = createAdapter(Arrays.asList(items));
            listView.setAdapter(adapter);
            listener.onAdapterCreated(adapter);
            emptyView.setVisibility(View.GONE);
        }
    }


    protected abstract void onItemSelected(T pickedItem);

    protected abstract FilterableAdapter<T> createAdapter(List<T> items);


    public void refreshTheList() {
        // if we have argument fetch the items
        if (programEntity != null) {
            // Only get the latest if there's not an AsyncTask running to
            // get the latest already
            if (fetchItemsTask == null) {
                // Create a new task to fetch the items
                fetchItemsTask = createFetchTask();

                refreshList.setRefreshing(true);

                // On post execute, refresh the list
                fetchItemsTask.addTaskCallBackListener(new TaskCallBackAdapter<T[]>() {
                    @Override
                    public void onPostExecute(T[] result) {
                        // Cleared before rendering so that a later swipe or onStart can start a
                        // new task.
                        fetchItemsTask = null;
                        items = result;
                        renderList(items, listView);
                        refreshList.setRefreshing(false);
                    }
                });

                // run the task
                fetchItemsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, programEntity.getProgramID());
            }
        } else {
            // With no program nothing can be fetched, so the spinner is stopped and the empty view
            // is shown instead.
            Log.e(getClass().getSimpleName(), "Cannot refresh podcast list. Argument \"extra_program_entity\" is null");
            refreshList.setRefreshing(false);
            renderList(null, listView);
        }
    }


    /**
     * Must return a new, unstarted task on each call, because an AsyncTask can be executed only
     * once.
     */
    protected abstract WebServiceTask<Integer, T[]> createFetchTask();
}
