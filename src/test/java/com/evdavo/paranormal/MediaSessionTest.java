/*
 * Drives the audio service from three sides (its notification's buttons, its media session
 * callback and a media browser) and checks what plays, where it plays from and which buttons the
 * notification offers. The first test walks one long path on one service. It plays a program,
 * steps next and previous, is paused by a noisy broadcast, is paused and started by media buttons,
 * plays a podcast with seek buttons, and then swaps in a freshly created service controller to see
 * the source and position come back. The second test reads the browser's nodes, then plays by
 * media id and by search. Two helpers flatten the notification's actions and a node's children
 * into strings, so each check is one string comparison.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;

import com.evdavo.android.core.model.Podcast;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.android.core.service.rest.ProgramProxy;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.util.AudioLauncherUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The media notification, the media session and the media browser. */
public class MediaSessionTest extends AudioCase {

    @Test
    public void notificationAndSessionControlTheServiceAndItsSourceSurvivesARestart() throws Exception {
        host.nowPlaying();
        final ProgramProxy proxy = ProxyFactory.getInstance().getProgramProxy();
        // Program 302 is built from its record and its show list; the later checks name it "The
        // Hollow Hour".
        final Program hollow = new Program(proxy.getProgram(302), proxy.getShows(302));
        AudioLauncherUtil.playShow(hollow, hollow.getFirstShow(), host.app);
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour"), 10000));
        // For a program the buttons are previous, pause and next media keys, in that order, so
        // actions[0] steps back and actions[2] steps forward in the rest of this test.
        assertEquals("back key " + KeyEvent.KEYCODE_MEDIA_PREVIOUS + ", stop key " + KeyEvent.KEYCODE_MEDIA_PAUSE
                + ", next key " + KeyEvent.KEYCODE_MEDIA_NEXT, actions());
        notification().actions[2].actionIntent.send();
        assertTrue(host.runUntil(() -> host.playing("Lantern Road"), 10000));
        // Next at the last program: the one-second run gives any change time to happen before the
        // source is checked unchanged.
        notification().actions[2].actionIntent.send();
        host.run(1000);
        assertEquals("nothing after the last program", "Lantern Road", host.source().getProgram().getName());
        notification().actions[0].actionIntent.send();
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour"), 10000));
        // Headphones unplugged: the player pauses, and the notification offers to play again.
        host.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        // After the noisy broadcast the notification has a single button whose intent names the
        // service class rather than a key, which actions() renders as "play TSLAudioService".
        assertTrue(host.runUntil(() -> host.player().isStopped() && actions().equals("play TSLAudioService"), 3000));
        notification().actions[0].actionIntent.send();
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour"), 10000));
        notification().actions[1].actionIntent.send();
        assertTrue(host.runUntil(() -> host.player().isStopped() && host.notifications().isEmpty(), 3000));
        // A pause with nothing playing, sent to the service as MediaButtonReceiver sends it to one
        // that takes media buttons: Android starts the service in the foreground for it, so the
        // service enters the foreground, and leaves it again.
        final Intent pause = new Intent(Intent.ACTION_MEDIA_BUTTON, null, host.app, TSLAudioService.class)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE));
        // The shadow throws this exception from startForeground, and host.run reaches the
        // service's start command inside step, so the throw surfacing from run(300) shows that a
        // media-button start calls startForeground.
        shadowOf(host.service(TSLAudioService.class)).setThrowInStartForeground(new IllegalStateException("foreground"));
        host.app.startForegroundService(pause);
        assertEquals("foreground", assertThrows(IllegalStateException.class, () -> host.run(300)).getMessage());
        shadowOf(host.service(TSLAudioService.class)).setThrowInStartForeground(null);
        // Sent again with no throw set, the same pause must leave the player stopped and no
        // notification posted.
        host.app.startForegroundService(pause);
        host.run(300);
        assertTrue(host.player().isStopped() && host.notifications().isEmpty());
        // Kept for later: onPlay with nothing playing resumes the last program.
        final MediaSessionCompat.Callback session = host.session();
        session.onPlay();
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour"), 10000));

        AudioLauncherUtil.playPodcast(hollow, new Podcast(proxy.getPodcasts(302)[0]), host.app, false);
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour") && host.source().getTitle().startsWith("The Hollow Hour:"), 10000));
        // For a podcast the side buttons become rewind and fast-forward keys, and the middle one
        // carries the app's PAUSE_AUDIO action instead of a key or a component.
        assertEquals("replay key " + KeyEvent.KEYCODE_MEDIA_REWIND + ", stop com.evdavo.paranormal.action.PAUSE_AUDIO, forward key "
                + KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, actions());
        final long playedTo = host.position();
        notification().actions[2].actionIntent.send();
        // Forward must move at least 30000 ms past playedTo. Replay must then land under playedTo
        // + 1000, so it went back at least 29 s from wherever forward left it.
        assertTrue(host.runUntil(() -> host.position() >= playedTo + 30000, 3000));
        notification().actions[0].actionIntent.send();
        assertTrue(host.runUntil(() -> host.position() < playedTo + 1000, 3000));
        notification().actions[1].actionIntent.send();
        assertTrue(host.runUntil(() -> host.events.contains("pause"), 3000));
        // Taken after the pause reached the player, so the restarted service must resume between
        // here and ten seconds on.
        final long stoppedAt = host.position();
        session.onStop();
        host.run(100);

        // Android ends the process without onDestroy, then restarts the sticky service with no intent.
        final ServiceController<? extends Service> old = host.services.remove(TSLAudioService.class);
        final ServiceController<TSLAudioService> restarted = Robolectric.buildService(TSLAudioService.class).create();
        host.services.put(TSLAudioService.class, restarted);
        // A null intent with start id 2 is the sticky restart; the host is never asked to start
        // it, so nothing is added to startedServices.
        restarted.get().onStartCommand(null, 0, 2);
        // One step idles the looper, letting the restarted service post its notification.
        host.step();
        // The podcast title from before the restart shows that the source was restored with no
        // intent to name it.
        assertEquals("The Hollow Hour: The Black-Eyed Kids", notification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        host.session().onPlay();
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour"), 10000));
        assertTrue(host.position() >= stoppedAt && host.position() < stoppedAt + 10000);
        old.destroy();
    }

    @Test
    public void mediaBrowserListsProgramsAndPodcastsAndPlaysByIdOrSearch() throws Exception {
        host.nowPlaying();
        // Binding goes through the host, which creates the service and answers the bind with what
        // its onBind returns for this intent.
        final MediaBrowserCompat browser = new MediaBrowserCompat(host.app, new ComponentName(host.app, TSLAudioService.class),
                new MediaBrowserCompat.ConnectionCallback(), null);
        browser.connect();
        assertTrue(host.runUntil(browser::isConnected, 5000));

        // The root holds one browsable node.
        assertEquals("+Now Playing", children(browser, browser.getRoot()));
        assertEquals("Static After Midnight, The Hollow Hour, Lantern Road", children(browser, "tsl_nowplaying"));
        // Podcast nodes are per program and browsable, with ids "podcasts_" plus the program id,
        // as 402 shows for 304.
        assertEquals("+Static After Midnight, +The Hollow Hour, +Far Signal", children(browser, "tsl_podcasts"));
        assertEquals("Far Signal: The Haunted Lighthouse, Far Signal: Poltergeist in Provo", children(browser, "podcasts_304"));
        // An unknown program id and an unknown prefix both read as "": children() returns "" for
        // an empty list and also when nothing loads within five seconds.
        assertEquals("", children(browser, "podcasts_999"));
        assertEquals("", children(browser, "somewhere_else"));
        browser.disconnect();

        final MediaSessionCompat.Callback session = host.session();
        session.onPlayFromMediaId("program_303", null);
        assertTrue(host.runUntil(() -> host.playing("Lantern Road"), 10000));
        // A lowercase query finds "The Hollow Hour".
        session.onPlayFromSearch("hollow hour", null);
        assertTrue(host.runUntil(() -> host.playing("The Hollow Hour"), 10000));
        // An empty query plays the first program of the now-playing list.
        session.onPlayFromSearch("", null);
        assertTrue(host.runUntil(() -> host.playing("Static After Midnight"), 10000));
        // Only the events after this count are checked, so loads from the earlier plays don't fail
        // the test.
        final int events = host.events.size();
        session.onPlayFromMediaId("program_999", null);
        host.run(1500);
        assertTrue("an unknown program plays nothing", host.events.subList(events, host.events.size()).stream().noneMatch(e -> e.startsWith("load")));
    }

    /**
     * The media notification is taken to be the first one; get(0) throws when none is posted.
     */
    private Notification notification() {
        return host.notifications().get(0);
    }

    /** The notification's buttons: icon, then the media key, broadcast or service each sends. */
    private String actions() {
        final List<String> actions = new ArrayList<>();
        for (Notification.Action action : notification().actions) {
            // The shadow gives back the intent the PendingIntent was built with, so its extras and
            // component can be read without sending it.
            final Intent intent = shadowOf(action.actionIntent).getSavedIntent();
            final KeyEvent key = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // The icon's resource name loses "ic_notify_" and "_32" to give the label. The target
            // follows it: a key code if the intent has a key event, else the component's class
            // name after its last dot (".service.audio.TSLAudioService" gives "TSLAudioService"),
            // else the action.
            actions.add(host.app.getResources().getResourceEntryName(action.getIcon().getResId()).replaceAll("ic_notify_|_32", "") + " "
                    + (key != null ? "key " + key.getKeyCode()
                    : intent.getComponent() != null ? intent.getComponent().getShortClassName().replaceAll(".*\\.", "") : intent.getAction()));
        }
        return String.join(", ", actions);
    }

    /** The browser's children of the node; browsable ones marked with "+". */
    private String children(MediaBrowserCompat browser, String parentId) {
        final List<String> titles = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag that the wait reads.
        final boolean[] loaded = {false};
        browser.subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> items) {
                for (MediaBrowserCompat.MediaItem item : items) {
                    titles.add((item.isBrowsable() ? "+" : "") + item.getDescription().getTitle());
                }
                loaded[0] = true;
            }
        });
        // The result is ignored on purpose, so a node that never loads yields an empty string.
        host.runUntil(() -> loaded[0], 5000);
        // Unsubscribing lets a later call subscribe to the same id afresh.
        browser.unsubscribe(parentId);
        return String.join(", ", titles);
    }
}
