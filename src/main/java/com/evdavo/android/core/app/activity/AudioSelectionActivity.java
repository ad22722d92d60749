/*
 * Shows one program's audio in up to two tabs, live shows and podcasts, chosen by boolean intent
 * extras. Both tab fragments get the same program entity in their arguments. Text typed in the
 * toolbar search goes through applyFilter to every adapter registered so far. Adapters register
 * through onAdapterCreated, which first applies the stored filter, so a tab built after typing
 * already matches the text. The back arrow opens NowPlayingActivity first when this activity is
 * the root of its task.
 */
package com.evdavo.android.core.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.fragment.PodcastListFragment;
import com.evdavo.android.core.app.fragment.ShowListFragment;
import com.evdavo.android.core.app.fragment.np.Filterable;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.ui.FilterableAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AudioSelectionActivity extends ExitAwareActivity implements Filterable {

    private FragmentTabHost tabHost;
    private MenuItem searchMenuItem;
    /**
     * Weak references let an adapter be collected once its tab is gone; cleared entries are
     * skipped by applyFilter.
     */
    private final List<WeakReference<FilterableAdapter<?>>> filterableAdapterReferences = new ArrayList<>();
    /**
     * The search text, also applied to adapters created after it was typed (the other tab).
     */
    private String filter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_audio_selection);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        toolbar.setNavigationOnClickListener(v -> {
            // When launched with nothing below it in the task, Back would leave the app, so the
            // main screen is opened first; CLEAR_TOP reuses an instance already in the task.
            if (isTaskRoot()) {
                Intent intent = new Intent(getApplicationContext(), NowPlayingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
            finish();
        });

        // This extra must be present, because its name is read for the title a few lines below.
        ProgramEntity programEntity = (ProgramEntity) this.getIntent().getSerializableExtra("extra_program_entity");

        // Both tab flags default to true, so an intent without them shows both tabs; if both are
        // false no tab is added.
        boolean displayLiveShows = this.getIntent().getBooleanExtra("extra_display_live_shows", true);

        boolean displayPodcasts = this.getIntent().getBooleanExtra("extra_display_podcasts", true);

        this.getSupportActionBar().setTitle(programEntity.getName());

        Bundle args = new Bundle();
        args.putSerializable("extra_program_entity", programEntity);

        tabHost = findViewById(android.R.id.tabhost);
        // setup must run before addTab; R.id.realtabcontent holds the selected tab's fragment.
        tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

        if (displayLiveShows) {
            // The tab tag is the label text, so the two labels must differ to tell the tabs apart.
            TabHost.TabSpec showTab = tabHost.newTabSpec(this.getResources().getString(R.string.tab_live_shows));
            showTab.setIndicator(this.getResources().getString(R.string.tab_live_shows), this.getResources().getDrawable(R.drawable.ic_podcast_white_36dp));
            tabHost.addTab(showTab, ShowListFragment.class, args);
        }

        if (displayPodcasts) {
            TabHost.TabSpec podcastTab = tabHost.newTabSpec(this.getResources().getString(R.string.tab_podcasts));
            podcastTab.setIndicator(this.getResources().getString(R.string.tab_podcasts), this.getResources().getDrawable(R.drawable.ic_podcast_white_36dp));
            tabHost.addTab(podcastTab, PodcastListFragment.class, args);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.show_listing_menu, menu);

        searchMenuItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        searchView.setOnCloseListener(() -> {
            // Closing the search clears the filter on every adapter by passing null.
            applyFilter(null);
            return true;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Returning false leaves submit to the SearchView's default handling; filtering
                // already happens on each text change.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String filterString) {
                applyFilter(filterString);
                return true;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void applyFilter(String s) {
        // Stored so adapters created later start with the same text.
        filter = s;
        for (WeakReference<FilterableAdapter<?>> filterableAdapterReference : filterableAdapterReferences) {
            FilterableAdapter<?> filterableAdapter = filterableAdapterReference.get();
            if (filterableAdapter != null) {
                filterableAdapter.filter(s);
            }
        }
    }

    /**
     * Applies the current filter text to the adapter and registers it for later text. Adding the
     * same adapter twice makes it filter twice.
     */
    public void onAdapterCreated(FilterableAdapter<?> filterableAdapter) {
        // For example, typing "news" on the live tab and then opening podcasts makes the new
        // adapter filter "news" at once.
        filterableAdapter.filter(filter);
        this.filterableAdapterReferences.add(new WeakReference<>(filterableAdapter));
    }
}
