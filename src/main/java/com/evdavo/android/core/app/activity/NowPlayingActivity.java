/*
 * Hosts the main screen, a navigation drawer that swaps fragments inside R.id.fragment_container:
 * the now-playing grid or list, favorites, podcasts and news. The podcasts and news entries are
 * hidden when their boolean resources are false. The layout saved in Preferences picks grid or
 * list on first start and is updated from the menu. Search text goes to the current fragment when
 * it is Filterable, and through updateMenuItems each fragment sets which menu items are visible. A
 * banner ad is loaded unless ads are disabled and is torn down in onDestroy.
 */
package com.evdavo.android.core.app.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.torrator.android.ad.BannerAdManager;
import com.evdavo.android.core.AdUnitType;
import com.evdavo.android.core.R;
import com.evdavo.android.core.TSLAdManagerService;
import com.evdavo.android.core.app.BroadcastUtil;
import com.evdavo.android.core.app.Preferences;
import com.evdavo.android.core.app.PreferredLayout;
import com.evdavo.android.core.app.fragment.np.BaseNPFragment;
import com.evdavo.android.core.app.fragment.np.BaseNPFragmentListener;
import com.evdavo.android.core.app.fragment.np.FavoritesGridFragment;
import com.evdavo.android.core.app.fragment.np.Filterable;
import com.evdavo.android.core.app.fragment.np.MenuItemType;
import com.evdavo.android.core.app.fragment.np.NewsHeadlinesFragment;
import com.evdavo.android.core.app.fragment.np.NowPlayingGridFragment;
import com.evdavo.android.core.app.fragment.np.NowPlayingListFragment;
import com.evdavo.android.core.app.fragment.np.NowPlayingPodcastGridFragment;
import com.evdavo.android.core.service.ManagedProductService;
import com.evdavo.android.core.util.CrashUtil;
import com.evdavo.android.core.util.LaunchPopupUtil;
import com.evdavo.android.core.util.Log;

import java.util.Set;

public class NowPlayingActivity extends ExitAwareActivity implements BaseNPFragmentListener {

    private MenuItem searchMenuItem;
    private MenuItem switchToGridMenuItem;
    private MenuItem switchToListMenuItem;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View navNowPlaying;
    private View navFavoritesView;
    private View navPodcastsView;
    private View navNewsView;
    private Preferences preferences;
    private BannerAdManager<AdUnitType> bannerAdManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_now_playing);

        preferences = new Preferences(getApplicationContext());

        drawerLayout = findViewById(R.id.drawer_layout);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationIcon(R.drawable.ic_menu_white_24dp);

        // The two string resources serve as the accessibility descriptions for opening and closing
        // the drawer.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.app_name, R.string.app_name);
        drawerLayout.addDrawerListener(drawerToggle);

        // The manager is created even when ads are disabled, so onDestroy can always call
        // destroyAllAdsAndDisable on it.
        bannerAdManager = TSLAdManagerService.getInstance().createBannerAdManager(this);

        if (!ManagedProductService.getInstance().isDisableAds()) {
            bannerAdManager.enable();
            bannerAdManager.loadAd(AdUnitType.DEFAULT, this, R.id.adSpaceLayout, false);
        }

        navNowPlaying = findViewById(R.id.navNowPlaying);
        navFavoritesView = findViewById(R.id.navFavorites);
        navPodcastsView = findViewById(R.id.navPodcasts);
        navNewsView = findViewById(R.id.navNews);

        // When disabled, the entry is hidden and never gets a click listener.
        if (this.getResources().getBoolean(R.bool.cfg_enable_podcasts)) {
            navPodcastsView.setOnClickListener(v -> {
                // Kept on the back stack, so Back returns to the previous screen.
                switchFragment(NowPlayingPodcastGridFragment.class, true);
                drawerLayout.closeDrawers();
            });
        } else {
            navPodcastsView.setVisibility(View.GONE);
        }

        if (this.getResources().getBoolean(R.bool.cfg_enable_news)) {
            navNewsView.setOnClickListener(v -> {
                switchFragment(NewsHeadlinesFragment.class, true);
                drawerLayout.closeDrawers();
            });
        } else {
            navNewsView.setVisibility(View.GONE);
        }

        navNowPlaying.setOnClickListener(v -> {
            // Now Playing is switched in without the back stack, which clears the stack and makes
            // it the base screen again.
            switchFragment(PreferredLayout.GRID.equals(preferences.getPreferredLayout()) ? NowPlayingGridFragment.class : NowPlayingListFragment.class, false);
            drawerLayout.closeDrawers();
        });

        navFavoritesView.setOnClickListener(v -> {
            switchFragment(FavoritesGridFragment.class, true);
            drawerLayout.closeDrawers();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bannerAdManager.destroyAllAdsAndDisable();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible; a fragment is chosen only when the
        // container is empty, so returning to the screen or a restored fragment is not replaced.
        if (this.getCurrentFragment() == null) {
            if (PreferredLayout.GRID == preferences.getPreferredLayout()) {
                switchFragment(NowPlayingGridFragment.class, false);
            } else {
                switchFragment(NowPlayingListFragment.class, false);
            }
        }

        // LaunchPopupUtil decides from the stored preferences whether the rate dialog is due on
        // this start.
        if (LaunchPopupUtil.shouldShowRateDialog(preferences)) {
            LaunchPopupUtil.showRateDialog(this, preferences);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncing after restore makes the toolbar indicator match whether the drawer is open.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toggle consumes the navigation icon click that opens or closes the drawer.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.switchToGrid) {
            // The choice is saved before switching, so later starts and the Now Playing drawer
            // entry use the same layout.
            preferences.setPreferredLayout(PreferredLayout.GRID);
            this.switchFragment(NowPlayingGridFragment.class, false);
            return true;
        } else if (item.getItemId() == R.id.switchToList) {
            preferences.setPreferredLayout(PreferredLayout.LIST);
            this.switchFragment(NowPlayingListFragment.class, false);
            return true;
        } else if (item.getItemId() == R.id.exit) {

            // The exit item does not finish this activity itself; it only sends the exit action as
            // a broadcast.
            BroadcastUtil.sendBroadcast(BroadcastUtil.getExitIntentAction(getApplicationContext()), getApplicationContext());
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.np_menu, menu);

        searchMenuItem = menu.findItem(R.id.search);
        switchToGridMenuItem = menu.findItem(R.id.switchToGrid);
        switchToListMenuItem = menu.findItem(R.id.switchToList);

        SearchView searchView = (SearchView) searchMenuItem.getActionView();

        // Returning true replaces the SearchView's default close handling; false, for a fragment
        // that cannot filter, keeps it.
        searchView.setOnCloseListener(() -> {
            BaseNPFragment baseNowPlayingFragment = NowPlayingActivity.this.getCurrentFragment();

            if (baseNowPlayingFragment instanceof Filterable) {
                ((Filterable) baseNowPlayingFragment).applyFilter(null);
                return true;
            }
            return false;
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // The fragment is looked up on each change, so the text always goes to the
                // fragment on screen now.
                BaseNPFragment baseNowPlayingFragment = NowPlayingActivity.this.getCurrentFragment();

                if (baseNowPlayingFragment instanceof Filterable) {
                    ((Filterable) baseNowPlayingFragment).applyFilter(newText);
                    return true;
                }
                return false;
            }
        });

        // The menu may be built after a fragment is already showing; its earlier updateMenuItems
        // call found null items, so visibility is applied here.
        BaseNPFragment baseNowPlayingFragment = this.getCurrentFragment();
        if (baseNowPlayingFragment != null) {
            this.updateMenuItems(baseNowPlayingFragment.getSupportedMenuItems());
        }


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void updateTitle(int titleResource) {
        this.getSupportActionBar().setTitle(titleResource);
    }

    @Override
    public void updateMenuItems(Set<MenuItemType> menuItemTypes) {

        // Each item is null until onCreateOptionsMenu has run, and fragments may report their
        // items before that.
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(menuItemTypes.contains(MenuItemType.SEARCH));
        }

        Log.d("MENU", menuItemTypes.contains(MenuItemType.SWITCH_TO_GRID) + "");

        if (switchToGridMenuItem != null) {
            switchToGridMenuItem.setVisible(menuItemTypes.contains(MenuItemType.SWITCH_TO_GRID));
        }

        if (switchToListMenuItem != null) {
            switchToListMenuItem.setVisible(menuItemTypes.contains(MenuItemType.SWITCH_TO_LIST));
        }
    }

    private void switchFragment(Class<? extends BaseNPFragment> newFragment, boolean addToBackStack) {

        // Skips the fragment transaction when a click or callback arrives after the activity was
        // destroyed.
        if (!this.isDestroyed()) {
            //get the fragment manager
            FragmentManager fm = this.getSupportFragmentManager();
            // A switch kept off the back stack first empties it, so back cannot bring an older
            // fragment back over this one.
            if (!addToBackStack)
                fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            // The class name is the tag set by replace below, so an existing instance is reused
            // instead of building a new one.
            Fragment fragment = fm.findFragmentByTag(newFragment.getName());

            if (fragment == null) {
                try {
                    // newInstance needs a public no-argument constructor; when that fails the
                    // activity is ended through CrashUtil and nothing is switched.
                    fragment = newFragment.newInstance();
                } catch (InstantiationException | IllegalAccessException e) {
                    CrashUtil.crashActivityGracefully(e, this);
                    return;
                }
            }

            //prepare to swap out fragments using a fragment manager
            final FragmentTransaction ft = fm.beginTransaction();

            // The back stack entry is named after the fragment's class.
            if (addToBackStack)
                ft.addToBackStack(fragment.getClass().getName());

            ft.replace(R.id.fragment_container, fragment, newFragment.getName());
            // commitAllowingStateLoss avoids IllegalStateException after onSaveInstanceState, at
            // the cost that the change may be lost if state is restored.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Returns null when the container is empty; any fragment placed there must extend
     * BaseNPFragment, or the cast throws ClassCastException.
     */
    private BaseNPFragment getCurrentFragment() {
        return (BaseNPFragment) this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
