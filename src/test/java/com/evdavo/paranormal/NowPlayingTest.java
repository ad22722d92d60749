/*
 * Launches the now-playing screen through the host against the API server and checks what it
 * shows. The checks cover favourites order, filtering, refresh (including to an empty response),
 * the list or grid choice kept across launches, the rate prompt's launch count, the ad banner
 * against a stored no-ads purchase, and picture prefetching into the cache directory. Tests that
 * change shared state (the cached program list, the diverted response, stored purchases) put it
 * back in finally blocks so later tests start from the usual data.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.evdavo.android.core.app.Preferences;
import com.evdavo.android.core.app.activity.NowPlayingActivity;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.data.ManagedProductsData;
import com.evdavo.android.core.service.ImageCacheService;
import com.evdavo.android.core.service.ManagedProductService;
import com.evdavo.android.core.service.nowplaying.NowPlayingProgramService;
import com.evdavo.android.core.service.repository.ApplicationRepository;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;

public class NowPlayingTest extends AppCase {

    @Test
    public void listShowsFavouritesFirstFiltersAndRefreshesToEmpty() throws Exception {
        // Program 303, Lantern Road, is a favourite, so it sorts above Static After Midnight,
        // which sorts above The Hollow Hour.
        saveFavourites(303);
        final NowPlayingActivity activity = host.launch(NowPlayingActivity.class);
        assertTrue(shows("Lantern Road"));
        final String text = host.screenText();
        assertTrue(text.indexOf("Lantern Road\nRadio 920 AM - Palm Springs, CA") < text.indexOf("Static After Midnight\nRadio 1200 AM"));
        assertTrue(text.indexOf("Static After Midnight") < text.indexOf("The Hollow Hour"));
        final ListView list = activity.findViewById(R.id.nowPlayingList);
        // Pictures load after the rows, so the wait is on the first row's image getting a
        // drawable.
        assertTrue(host.runUntil(() -> ((ImageView) list.getChildAt(0).findViewById(R.id.programPicture)).getDrawable() != null, 10000));

        final SearchView search = (SearchView) menu(R.id.search).getActionView();
        // The uppercase query still matches "The Hollow Hour", leaving one row.
        search.setQuery("HOLLOW", false);
        host.run(100);
        assertEquals(1, list.getCount());
        assertFalse(host.screenText().contains("Lantern Road"));
        // Back from another screen, and a refresh, render again: the text shown still filters.
        host.activities.get(0).pause().stop().restart().resume();
        pullToRefresh(activity.findViewById(R.id.refreshNowPlaying));
        host.run(100);
        assertEquals(1, list.getCount());
        final View close = search.findViewById(androidx.appcompat.R.id.search_close_btn);
        // After both clicks on the close button all three programs are listed again.
        close.performClick();
        close.performClick();
        host.run(100);
        assertEquals(3, list.getCount());

        try {
            // Expiring the cached list makes the refresh fetch again; the finally block expires it
            // once more so later tests don't get the empty list.
            expire(NowPlayingProgramService.getInstance());
            divert("{\"programs\": []}");
            pullToRefresh(activity.findViewById(R.id.refreshNowPlaying));
            assertTrue(shows(host.app.getString(R.string.msg_empty)));
            // With no programs the empty message shows and the list is hidden.
            assertFalse(list.isShown());
        } finally {
            expire(NowPlayingProgramService.getInstance());
        }
    }

    @Test
    public void gridChosenFromMenuStaysForLaterLaunches() {
        final NowPlayingActivity activity = host.launch(NowPlayingActivity.class);
        assertTrue(shows("Lantern Road"));
        activity.onOptionsItemSelected(menu(R.id.switchToGrid));
        assertTrue(host.runUntil(() -> gridShown(activity), 10000));
        assertTrue(menu(R.id.switchToList).isVisible());
        assertFalse(menu(R.id.switchToGrid).isVisible());
        activity.finish();
        // One step closes the finished activity and takes it off the host's stack.
        host.step();

        final NowPlayingActivity later = host.launch(NowPlayingActivity.class);
        assertTrue(host.runUntil(() -> gridShown(later), 10000));
        // The later launch has the grid and no list view at all.
        assertNull(later.findViewById(R.id.nowPlayingList));
    }

    private boolean gridShown(NowPlayingActivity activity) {
        final GridView grid = activity.findViewById(R.id.nowPlayingGrid);
        return grid != null && grid.isShown() && grid.getCount() == 3 && host.screenText().contains("Lantern Road");
    }

    @Test
    public void ratePromptFromThirdLaunchUntilAnswered() {
        host.launch(NowPlayingActivity.class).finish();
        host.run(100);
        assertNull(dialogMessage());

        final Preferences preferences = new Preferences(host.app);
        // With the first launch and these two increments, the next launch is the third, which
        // shows the prompt.
        preferences.incrementLaunchCount();
        preferences.incrementLaunchCount();
        host.launch(NowPlayingActivity.class);
        assertEquals(host.app.getString(R.string.rate_msg), dialogMessage());
        // Answering with the negative button stops the prompt for later launches, as the next
        // launch checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.run(100);
        assertNull(dialogMessage());

        preferences.incrementLaunchCount();
        host.launch(NowPlayingActivity.class);
        host.run(100);
        assertNull(dialogMessage());
    }

    @Test
    public void bannerOfFirstSupplierUnlessNoAdsBought() throws Exception {
        // The banner is the first child of the ad space, a text view with the first supplier's
        // placeholder text.
        final TextView banner = (TextView) ((ViewGroup) host.launch(NowPlayingActivity.class).findViewById(R.id.adSpaceLayout)).getChildAt(0);
        assertEquals("Ad: placeholder-dfp-banner", banner.getText().toString());
        assertTrue(banner.isShown());

        // The repository is private to the singleton, so reflection reaches it to store the no-ads
        // purchase.
        final Field field = ManagedProductService.class.getDeclaredField("applicationRepository");
        field.setAccessible(true);
        final ApplicationRepository purchases = (ApplicationRepository) field.get(ManagedProductService.getInstance());
        final ManagedProductsData noAds = new ManagedProductsData();
        noAds.setNoAds(true);
        try {
            purchases.saveManagedProducts(noAds);
            assertEquals(0, ((ViewGroup) host.launch(NowPlayingActivity.class).findViewById(R.id.adSpaceLayout)).getChildCount());
        } finally {
            // Empty product data is restored so the no-ads flag can't leak into later tests.
            purchases.saveManagedProducts(new ManagedProductsData());
        }
    }

    @Test
    public void picturesArePrefetchedAfterTheListLoads() throws Exception {
        host.launch(NowPlayingActivity.class);
        assertTrue(shows("Lantern Road"));
        host.run(1000);
        // The first ImageCacheService start the host recorded; its intent carries the now-playing
        // entity.
        final Intent prefetch = host.startedServices.stream()
                .filter(i -> i.getComponent().getClassName().equals(ImageCacheService.class.getName())).findFirst().get();
        final File pictures = new File(host.app.getCacheDir(), "pictures");

        // The list's rows cached their own pictures too: start from an empty cache and send the same intent again.
        FileUtils.deleteDirectory(pictures);
        host.app.startService(prefetch);
        // The service stopping itself lets the host destroy it, so service() returns null once all
        // three files are written.
        assertTrue(host.runUntil(() -> pictures.list() != null && pictures.list().length == 3 && host.service(ImageCacheService.class) == null, 10000));

        divert(null);
        final NowPlayingEntity entity = (NowPlayingEntity) prefetch.getSerializableExtra("extra_now_playing_entity");
        final Drawable[] shown = new Drawable[1];
        // The third program's picture must come back through the callback with the server
        // diverted, so it can only be read from the cache.
        new Program(entity.getPrograms().get(2)).fetchPicture(host.app, drawable -> shown[0] = drawable);
        assertTrue("shown from the cache with the server down", host.runUntil(() -> shown[0] != null, 5000));
    }
}
