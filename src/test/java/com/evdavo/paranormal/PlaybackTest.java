/*
 * Drives the playback path end to end through the host that AudioCase provides. Each test opens
 * Now Playing with host.nowPlaying() and reaches a program either by clicking a list row or
 * through host.tap. It then checks the progress dialog, the stream the player settled on, the
 * notification, the media session state, and the program screen's buttons, menu and dialer. The
 * scan test edits the now-playing list held by NowPlayingProgramService through reflection. It
 * then calls AppCase.expire on that service in a finally block, whether or not its assertions
 * pass. The private helpers read a view's text and look for a visible ShowcaseView over the
 * screen.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.AudioSelectionActivity;
import com.evdavo.android.core.app.activity.NowPlayingActivity;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.app.fragment.np.NowPlayingFragment;
import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.Show;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.NowPlayingProgramEntity;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.android.core.service.nowplaying.NowPlayingProgramService;
import com.evdavo.android.core.service.nowplaying.NowPlayingService;
import com.evdavo.android.core.service.rest.ProgramProxy;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.util.AudioLauncherUtil;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** Playing a program from Now Playing, the program screen and the show controls. */
public class PlaybackTest extends AudioCase {

    @Test
    public void tappingAProgramPlaysItsFirstShowThroughItsPlaylist() {
        host.nowPlaying();
        host.list().performItemClick(host.list().getChildAt(0), 0, 0);
        // The progress dialog is read straight after the click, before the host runs anything,
        // because a later assertion shows that it closes once playback starts.
        final ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Downloading shows…", shadowOf(progress).getMessage().toString());

        assertTrue(host.waitPlaying("Static After Midnight"));
        assertFalse(progress.isShowing());
        // static.pls lists a dead stream first; the player moved on to the next one.
        assertEquals("http://127.0.0.1:8642/media/static.wav", host.stream());
        // Order check on the host's event log: the show must be loaded before play is issued for
        // the same title.
        assertTrue(host.events.indexOf("load Static After Midnight") < host.events.indexOf("play Static After Midnight"));
        // The first posted notification carries the show name as its title and the station with
        // its city as its text.
        final Notification notification = host.notifications().get(0);
        assertEquals("Static After Midnight", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Radio 1200 AM - Denver, CO", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The media session's controller must report STATE_PLAYING, so session clients see the
        // same state as the player.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, host.service(TSLAudioService.class).getMediaSession()
                .getController().getPlaybackState().getState());
    }

    @Test
    public void aProgramTheServerHasNoShowsForGivesTheCouldNotPlayError() {
        final NowPlayingActivity activity = host.nowPlaying();
        final NowPlayingFragment fragment = (NowPlayingFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Program id 999 is one the server has no shows for, so the only row in the list leads
        // nowhere playable.
        fragment.setNowPlayingEntity(new Gson().fromJson("{programs:[{programID:999,name:'Gone Dark'}]}", NowPlayingEntity.class));
        // The user leaves and comes back: the list shows the kept entity.
        host.activities.get(0).pause().stop().restart().resume();
        // Lets the restarted activity settle before its list is clicked.
        host.run(100);
        host.list().performItemClick(host.list().getChildAt(0), 0, 0);
        // Waits until the latest dialog is no longer the progress dialog, that is, until the fetch
        // has ended one way or the other.
        host.runUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog), 5000);

        // The failure must surface as the could-not-play alert, leave the user on Now Playing, and
        // leave the player neither playing nor loading.
        assertEquals("This audio could not be played.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        assertTrue(host.top() instanceof NowPlayingActivity);
        assertFalse(host.player().isPlaying() || host.player().isLoading());
    }

    @Test
    public void programScreenFollowsTheServiceAndOffersItsActions() {
        host.nowPlaying();
        host.list().performItemClick(host.list().getChildAt(0), 0, 0);
        // Three things must hold at once: the program screen is on top, the player is still
        // loading, and the loading button is shown.
        assertTrue(host.runUntil(() -> host.top() instanceof ProgramActivity && host.player().isLoading()
                && host.top().findViewById(R.id.buttonLoading).isShown(), 5000));
        assertTrue("the select-audio tour shows the first time", touring((ProgramActivity) host.top()));
        // The user goes back while it loads: the mini player shows it and opens the program screen.
        host.top().finish();
        // Back on Now Playing, the mini player (mainLayout) must be visible and name the program
        // that is still loading.
        assertTrue(host.runUntil(() -> host.top() instanceof NowPlayingActivity
                && host.top().findViewById(R.id.mainLayout).isShown(), 5000));
        assertEquals("Static After Midnight", ((TextView) host.top().findViewById(R.id.mainLayout)
                .findViewById(R.id.programName)).getText().toString());
        // Tapping the mini player reopens the program screen, where the load then finishes into
        // playback.
        host.click(R.id.mainLayout);
        assertTrue(host.waitPlaying("Static After Midnight"));
        final ProgramActivity screen = (ProgramActivity) host.top();
        // The tour is checked on the newly opened screen; it must not appear a second time.
        assertFalse("the tour shows once", touring(screen));
        assertTrue(screen.findViewById(R.id.pauseButton).isShown());
        // Pause must log a pause event and bring the play button back; the player then reports
        // stopped.
        host.click(R.id.pauseButton);
        assertTrue(host.runUntil(() -> host.events.contains("pause") && host.shown(screen.findViewById(R.id.playButton)), 3000));
        assertTrue(host.player().isStopped());
        host.click(R.id.playButton);
        // Play restarts the same show, and the pause button returns; this wait gets the longest
        // limit in the test.
        assertTrue(host.runUntil(() -> host.playing("Static After Midnight") && screen.findViewById(R.id.pauseButton).isShown(), 10000));
        // Each text() call ends in a newline, so the two fields joined give the title line
        // followed by the station line.
        assertEquals("Static After Midnight\nRadio 1200 AM - Denver, CO\n", text(screen, R.id.programName) + text(screen, R.id.stationAndLocationName));
        assertTrue(((ImageView) screen.findViewById(R.id.programPicture)).getDrawable() != null
                && screen.findViewById(R.id.programPicture).isShown());
        assertTrue("all fits on the default screen", host.fits(R.id.pauseButton));

        // The select-audio screen is opened and closed again, so that the menu actions that follow
        // run on the program screen.
        host.click(R.id.selectAudioButton);
        host.step();
        assertTrue(host.top() instanceof AudioSelectionActivity);
        host.top().finish();
        host.step();

        screen.onOptionsItemSelected(new RoboMenuItem(R.id.shareProgram));
        // Sharing goes through a chooser; the real share intent sits inside the started intent
        // under EXTRA_INTENT, and its text is read from there.
        final Intent share = shadowOf(host.app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen to Static After Midnight: http://127.0.0.1:8642/p/sam", share.getStringExtra(Intent.EXTRA_TEXT));

        // Exit must finish every activity, stop TSLAudioService and clear all notifications.
        screen.onOptionsItemSelected(new RoboMenuItem(R.id.exit));
        host.run(1000);
        assertTrue(host.activities.isEmpty() && host.service(TSLAudioService.class) == null && host.notifications().isEmpty());
    }

    @Test
    public void showControlsStepScanDialAndSetTheVolume() throws Exception {
        host.nowPlaying();
        // tap(1) yields the program screen for The Hollow Hour, which the next assertion names.
        final ProgramActivity screen = host.tap(1);
        host.run(300);
        assertFalse("The Hollow Hour has no listen line", host.shown(screen.findViewById(R.id.phoneButton)));

        // Backward steps to the previous program, Static After Midnight, which does have a listen
        // line, so the phone button appears.
        host.click(R.id.backwardButton);
        assertTrue(host.waitPlaying("Static After Midnight"));
        host.run(300);
        assertTrue(host.shown(screen.findViewById(R.id.phoneButton)));
        // A second backward press from the first program in the list must leave the current source
        // unchanged.
        host.click(R.id.backwardButton);
        host.run(1000);
        assertEquals("nothing before the first program", "Static After Midnight", host.source().getProgram().getName());

        final SeekBar volume = screen.findViewById(R.id.volumeControl);
        // Moving the seek bar writes its progress straight into the music stream volume.
        volume.setProgress(3);
        final AudioManager audio = (AudioManager) host.app.getSystemService(AudioManager.class);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The max button sets the stream to the AudioManager's maximum for STREAM_MUSIC.
        host.click(R.id.volumeMax);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Gone Dark, put between The Hollow Hour and Lantern Road, has no shows on the server; Far
        // Signal comes last.
        final Field field = NowPlayingService.class.getDeclaredField("nowPlaying");
        // nowPlaying is a private field of NowPlayingService, so reflection opens it; the value is
        // read from the NowPlayingProgramService singleton.
        field.setAccessible(true);
        final NowPlayingEntity entity = ((NowPlaying) field.get(NowPlayingProgramService.getInstance())).getNowPlayingEntity();
        // Index 2 puts Gone Dark third, between The Hollow Hour and Lantern Road; Far Signal is
        // appended at the end.
        entity.getPrograms().add(2, new Gson().fromJson("{programID:999,name:'Gone Dark'}", NowPlayingProgramEntity.class));
        entity.getPrograms().add(new Gson().fromJson("{programID:304,name:'Far Signal'}", NowPlayingProgramEntity.class));
        try {
            // A new NowPlaying wrapping the edited entity is written back, so that the scan walks
            // the longer list.
            field.set(NowPlayingProgramService.getInstance(), new NowPlaying(entity));
            final View scan = screen.findViewById(R.id.scan);
            // Starting the scan from Static After Midnight moves to the next program and gives the
            // scan view an animation while it runs.
            scan.performClick();
            assertTrue(host.waitPlaying("The Hollow Hour"));
            assertTrue(host.binder().isScanning() && scan.getAnimation() != null);
            assertTrue("the scan passes Gone Dark over after 15 s", host.runUntil(() -> host.playing("Lantern Road"), 20000));
            // 15 s on, the scan fetches Far Signal's shows; it is stopped before they come.
            Thread.sleep(16000);
            // Stopping the scan must clear both the binder's scanning flag and the view's
            // animation, and Lantern Road must keep playing.
            scan.performClick();
            host.run(1000);
            assertFalse(host.binder().isScanning() || scan.getAnimation() != null);
            assertTrue(host.playing("Lantern Road"));

            // A scan into a program whose shows are not held yet, stopped before they come.
            final ProgramProxy proxy = ProxyFactory.getInstance().getProgramProxy();
            // Builds a show intent for program 305 with its first show and the scanner extra set,
            // then hands it straight to the service's onStartCommand.
            final Intent owlLight = AudioLauncherUtil.buildAudioServiceShowIntent(new Program(proxy.getProgram(305)),
                    new Show(proxy.getShows(305)[0]), host.app).putExtra("extra_scanner_enabled", true);
            host.service(TSLAudioService.class).onStartCommand(owlLight, 0, 5);
            assertTrue(host.binder().isScanning());
            // Stopping this scan before program 305's shows are held must leave Lantern Road
            // playing.
            scan.performClick();
            host.run(1000);
            assertFalse(host.binder().isScanning());
            assertTrue(host.playing("Lantern Road"));
        } finally {
            // Runs even when an assertion above fails, so the edited list is always handed to
            // AppCase.expire.
            AppCase.expire(NowPlayingProgramService.getInstance());
        }

        // The phone button must stop the audio before it starts the dialer with the program's
        // number.
        host.click(R.id.phoneButton);
        assertTrue("the call stops the audio", host.player().isStopped());
        final Intent dial = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+18005550303", dial.getDataString());
    }

    private static String text(ProgramActivity screen, int id) {
        // The trailing newline lets two calls be joined into one line per field.
        return ((TextView) screen.findViewById(id)).getText() + "\n";
    }

    /** Whether the select-audio tour lies over the screen. */
    private static boolean touring(ProgramActivity screen) {
        // Only the direct children of the content view are checked; a ShowcaseView counts only
        // while isShown, so a dismissed one that is still attached does not.
        final ViewGroup content = screen.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof ShowcaseView && content.getChildAt(i).isShown()) {
                return true;
            }
        }
        return false;
    }
}
