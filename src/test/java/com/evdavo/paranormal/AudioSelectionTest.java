/*
 * Drives the audio selection screen, which gets its program through an intent extra and shows live
 * shows and podcasts on two tabs of a FragmentTabHost. Tests switch tabs, filter with the toolbar
 * search, tap rows and then check the program screen and player that result. After each open or
 * tab switch, loaded waits until the list has an adapter or the empty view shows. items renders
 * every row through the adapter so that the text can be compared as one string.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTabHost;
import androidx.lifecycle.Lifecycle;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.AudioSelectionActivity;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.gson.Gson;

import org.junit.Test;

/** Choosing a program's show or podcast, and the podcast controls. */
public class AudioSelectionTest extends AudioCase {

    @Test
    public void tabsListFilterAndPlayTheProgramsShowsAndPodcasts() throws Exception {
        // Program 301 comes from the test server; its live tab lists two stations.
        final AudioSelectionActivity screen = open(ProxyFactory.getInstance().getProgramProxy().getProgram(301));
        assertEquals("Radio 1200 AM - Denver, CO\nRadio 790 AM - Los Angeles, CA\n", items());
        ((SearchView) ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView())
                .setQuery("an", false);
        // The query stays set when the tab changes, so the podcast tab opens already filtered.
        assertEquals("Radio 790 AM - Los Angeles, CA\n", items());
        tab(screen, 1);
        assertEquals("the search filters both tabs", "Static After Midnight: The Ranch Files\n", items());

        // A null view is passed, since a click needs only the position here.
        list().performItemClick(null, 0, 0);
        assertTrue(host.waitPlaying("Static After Midnight"));
        assertEquals("Static After Midnight: The Ranch Files", ((TextView) host.top().findViewById(R.id.stationAndLocationName)).getText().toString());
        // The program screen must lay out whole with the skip-ahead button, which shows the
        // podcast controls.
        assertTrue(host.runUntil(() -> host.fits(R.id.skipAheadButton), 5000));

        // Finishing the program screen and stepping once brings the still-open selection screen
        // back to the top.
        host.top().finish();
        host.step();
        tab(screen, 0);
        list().performItemClick(null, 0, 0);
        // Row 0 of the filtered live tab is the Los Angeles station, so its stream is expected.
        assertTrue(host.runUntil(() -> host.playing("Static After Midnight") && host.stream().endsWith("/media/static-la.wav"), 10000));
        // Starting playback from the selection also ends the selection screen.
        assertTrue(host.top() instanceof ProgramActivity && screen.isDestroyed());
    }

    @Test
    public void anUnknownProgramGetsEmptyLists() {
        // Program 999 is built locally and is not on the server, so both tabs come up empty.
        final AudioSelectionActivity screen = open(new Gson().fromJson("{programID:999,name:'Gone Dark'}", ProgramEntity.class));
        assertTrue(screen.findViewById(R.id.empty).isShown());
        tab(screen, 1);
        // The podcast tab never gets an adapter; only the empty view is shown.
        assertTrue(screen.findViewById(R.id.empty).isShown() && list().getAdapter() == null);
    }

    @Test
    public void podcastControlsSkipThirtySecondsAndResumeWhereStopped() throws Exception {
        // Plays the second program in Now Playing and keeps its screen, which must give way later.
        host.nowPlaying();
        final ProgramActivity older = host.tap(1);
        // Opens the selection for the program that plays; the step lets the new screen start.
        host.click(R.id.selectAudioButton);
        host.step();
        loaded();
        tab((AudioSelectionActivity) host.top(), 1);
        list().performItemClick(null, 0, 0);
        // The "The Hollow Hour:" title prefix tells a podcast apart from the program's live
        // stream.
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour") && host.source().getTitle().startsWith("The Hollow Hour:"), 10000));
        // The program screen below made way for a new one, which shows the podcast.
        final ProgramActivity player = (ProgramActivity) host.top();
        assertTrue(older.isDestroyed() && player.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED);
        assertEquals("The Hollow Hour: The Black-Eyed Kids", ((TextView) player.findViewById(R.id.stationAndLocationName)).getText().toString());
        // The screen's PlayerView must show the same ExoPlayer as the service, not a player of its
        // own.
        assertSame(host.player().getExoPlayer(), ((PlayerView) player.findViewById(R.id.audio_view)).getPlayer());

        // Pausing first keeps the position steady, so each seek can be checked exactly.
        host.click(R.id.pauseButton);
        assertTrue(host.runUntil(() -> host.events.contains("pause"), 3000));
        host.click(R.id.rewindButton);
        host.step();
        // Near the start, a rewind clamps to 0 instead of going negative.
        assertEquals("a rewind stops at the start", 0, host.position());
        host.click(R.id.skipAheadButton);
        host.click(R.id.skipAheadButton);
        host.step();
        // Two skips from 0 give 60000 ms, and one rewind then gives 30000 ms.
        assertEquals(60000, host.position());
        host.click(R.id.rewindButton);
        host.step();
        assertEquals(30000, host.position());

        host.click(R.id.playButton);
        assertTrue(host.waitPlaying("The Hollow Hour"));
        // Play resumes from 30000, and the 35000 bound allows only for playing time during the
        // wait.
        assertTrue(host.position() >= 30000 && host.position() < 35000);
    }

    private AudioSelectionActivity open(ProgramEntity program) {
        // The program is passed as an extra under "extra_program_entity", which the screen reads.
        final AudioSelectionActivity screen = host.launch(AudioSelectionActivity.class,
                new Intent(host.app, AudioSelectionActivity.class).putExtra("extra_program_entity", program));
        loaded();
        return screen;
    }

    private void tab(AudioSelectionActivity screen, int index) {
        ((FragmentTabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        loaded();
    }

    private void loaded() {
        // The runUntil result is ignored, so a list that never loads shows up as a failed check
        // afterwards.
        host.runUntil(() -> list().getAdapter() != null || host.top().findViewById(R.id.empty).isShown(), 5000);
    }

    private ListView list() {
        return host.top().findViewById(R.id.list);
    }

    private String items() {
        final StringBuilder items = new StringBuilder();
        for (int i = 0; i < list().getCount(); i++) {
            // Each row is built fresh through getView with no reused view, so rows off screen are
            // counted too.
            items.append(((TextView) list().getAdapter().getView(i, null, list()).findViewById(R.id.itemText)).getText()).append('\n');
        }
        return items.toString();
    }
}
