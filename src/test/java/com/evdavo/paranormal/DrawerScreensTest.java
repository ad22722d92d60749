/*
 * Tests the screens reached from the Now Playing drawer. Favourites are stored through the
 * repository, toggled by a long press or the star, and then read back from the favourites grid. A
 * favourites file edited on disk must lead to the how-to message instead. The podcasts screen
 * lists only programs that have podcasts and opens a selection without a live tab. News filters
 * its headlines and opens articles, and a failed connection shows an error that closes the screen.
 * Most steps wait through the base class helpers, which poll for up to 10000 ms.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;

import androidx.appcompat.widget.SearchView;

import com.evdavo.android.core.app.activity.AudioSelectionActivity;
import com.evdavo.android.core.app.activity.NewsArticleActivity;
import com.evdavo.android.core.app.activity.NowPlayingActivity;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.service.repository.ApplicationRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

/** The drawer's screens: favourites, podcasts and news. */
public class DrawerScreensTest extends AppCase {

    /**
     * Waits until the list shows a program before clicking, so the drawer entry acts on a loaded
     * screen.
     */
    private NowPlayingActivity openFromDrawer(int entry) {
        final NowPlayingActivity activity = host.launch(NowPlayingActivity.class);
        assertTrue(shows("Lantern Road"));
        activity.findViewById(entry).performClick();
        return activity;
    }

    @Test
    public void longPressAndStarToggleFavouritesThatTheFavouritesScreenLists() {
        // Starts with 304 stored, so the long press below adds a second favourite.
        saveFavourites(304);
        final NowPlayingActivity activity = host.launch(NowPlayingActivity.class);
        assertTrue(shows("Lantern Road"));
        final ListView list = activity.findViewById(R.id.nowPlayingList);
        // The long press marks Lantern Road; its row is the third child, and the first row stays
        // unmarked.
        tap(list, "Lantern Road", true);
        host.run(100);
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.favoriteMark).getVisibility());
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.favoriteMark).getVisibility());

        activity.findViewById(R.id.navFavorites).performClick();
        assertTrue(shows("Far Signal"));
        final GridView grid = activity.findViewById(R.id.nowPlayingGrid);
        assertTrue(shows("Lantern Road"));
        // The grid lists only favourites, so an unmarked program stays hidden.
        assertFalse(host.screenText().contains("Static After Midnight"));

        tap(grid, "Lantern Road", false);
        assertTrue(topIs(ProgramActivity.class));
        final View star = host.top().findViewById(R.id.favoriteProgram);
        assertTrue(host.runUntil(star::isShown, 10000));
        // The star toggles Lantern Road off again, leaving only 304 stored.
        star.performClick();
        assertEquals(Collections.singleton(304), new ApplicationRepository(host.app).getFavoritePrograms().getProgramIDs());
        host.top().finish();
        // On returning, the grid reloads and lists the one remaining favourite.
        assertTrue(host.runUntil(() -> host.top() == activity && grid.getCount() == 1, 10000));

        tap(grid, "Far Signal", false);
        // Far Signal has podcasts only, so its selection opens without a live tab.
        assertPodcastSelectionWithoutLiveTab();
    }

    private void assertPodcastSelectionWithoutLiveTab() {
        assertTrue(topIs(AudioSelectionActivity.class));
        final ShadowTabHost tabs = shadowOf((TabHost) host.top().findViewById(android.R.id.tabhost));
        // Tabs are looked up by their title strings, which serve as the tab tags.
        assertNull(tabs.getSpecByTag(host.app.getString(R.string.tab_live_shows)));
        assertNotNull(tabs.getSpecByTag(host.app.getString(R.string.tab_podcasts)));
    }

    @Test
    public void tamperedFavouritesFileShowsTheHowToMessage() throws Exception {
        saveFavourites(301);
        // The stored ID 301 (00 00 01 2D) is edited to 302, which the file would still read as.
        final Path file = new File(host.app.getFilesDir(), "app/fp.dat").toPath();
        final byte[] bytes = Files.readAllBytes(file);
        // Scans backward from the last four-byte window for the stored ID and stops at the last
        // match.
        int at = bytes.length - 4;
        while (!(bytes[at] == 0 && bytes[at + 1] == 0 && bytes[at + 2] == 1 && bytes[at + 3] == 0x2D)) {
            at--;
        }
        bytes[at + 3] = 0x2E;
        Files.write(file, bytes);
        openFromDrawer(R.id.navFavorites);
        // The edited file is not read as favourite 302; the screen shows the no-favourites message
        // instead.
        assertTrue(shows(host.app.getString(R.string.msg_no_favorites)));
    }

    @Test
    public void podcastsScreenListsProgramsWithPodcastsAndOpensTheirSelection() {
        final NowPlayingActivity activity = openFromDrawer(R.id.navPodcasts);
        assertTrue(shows("Far Signal"));
        assertTrue(host.screenText().contains("Static After Midnight"));
        assertFalse(host.screenText().contains("Lantern Road"));
        tap(activity.findViewById(R.id.nowPlayingGrid), "Far Signal", false);
        assertPodcastSelectionWithoutLiveTab();
        assertTrue(shows("Far Signal: The Haunted Lighthouse"));
    }

    @Test
    public void newsListsHeadlinesFiltersAndOpensTheArticle() {
        final NowPlayingActivity activity = openFromDrawer(R.id.navNews);
        assertTrue(shows("Strange lights reported over Lake Michigan"));
        final ListView news = activity.findViewById(R.id.newsList);
        // The server has three headlines, and the query below leaves one.
        assertEquals(3, news.getCount());
        ((SearchView) menu(R.id.search).getActionView()).setQuery("cryptid", false);
        // Waits 100 ms so the filter is applied before the count is checked.
        host.run(100);
        assertEquals(1, news.getCount());
        assertFalse(host.screenText().contains("Strange lights"));

        tap(news, "Cryptid hunters return from the Cascades", false);
        assertTrue(topIs(NewsArticleActivity.class));
        final WebView page = host.top().findViewById(R.id.webView);
        assertEquals("http://127.0.0.1:8642/articles/cascades.html", shadowOf(page).getLastLoadedUrl());

        host.top().finish();
        assertTrue(host.runUntil(() -> host.top() == activity, 5000));
        // The query survives the round trip through the article screen.
        assertEquals("back on the list, the search still filters", 1, news.getCount());
        activity.findViewById(R.id.navNowPlaying).performClick();
        assertTrue(shows("Lantern Road"));
        activity.onBackPressed();
        host.run(100);
        // The drawer switch adds no back step, so back ends the activity itself.
        assertTrue("back leaves Now Playing rather than undoing the switch", activity.isFinishing());
    }

    @Test
    public void newsWithServerDownShowsConnectionErrorThenCloses() throws Exception {
        final NowPlayingActivity activity = host.launch(NowPlayingActivity.class);
        assertTrue(shows("Lantern Road"));
        // Diverted only after Now Playing has loaded, so it is the news fetch that meets the
        // closed port.
        divert(null);
        activity.findViewById(R.id.navNews).performClick();
        final String error = host.app.getString(R.string.error_could_not_connect_to_server);
        assertTrue(host.runUntil(() -> error.equals(dialogMessage()), 10000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The neutral button closes the dialog, and the 300 ms run lets the screen finish and be
        // destroyed.
        host.run(300);
        assertTrue(activity.isDestroyed());
    }
}
