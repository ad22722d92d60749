package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.evdavo.android.core.audio.AudioManager;
import com.evdavo.android.core.audio.AudioManagerListener;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.ShowEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.util.AudioLauncherUtil;
import com.google.gson.Gson;
import com.torrator.android.audio.playlist.M3uParser;
import com.torrator.android.audio.playlist.PlaylistReadException;
import com.torrator.android.audio.playlist.PlaylistUtil;
import com.torrator.android.audio.playlist.PlsParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The library AudioManager, and the rules playback rests on. */
public class AudioRulesTest extends AudioCase {

    /**
     * Base of the test server's media files, used by all three tests.
     */
    private static final String MEDIA = "http://127.0.0.1:8642/media/";
    @Test
    public void audioManagerPlaysTheFirstWorkingCandidateStopsResumesAndSeeks() {
        // A copy-on-write list, because the callbacks may add entries from another thread while
        // the test reads the list.
        final List<String> heard = new CopyOnWriteArrayList<>();
        final AudioManager audio = new AudioManager(new AudioManagerListener() {
            public void audioFailed() { heard.add("failed"); }
            public void playerChanging() { heard.add("changing"); }
            // Records the thread as well, so the first check can prove that a stop is reported on
            // the main looper.
            public void playerStopped() { heard.add(Looper.myLooper() == Looper.getMainLooper() ? "stopped" : "stopped off the main thread"); }
            public void playerLoading() { heard.add("loading"); }
            public void playerStarted() { heard.add("started"); }
        }, host.app);
        // Without muting, the stream would end as soon as it loaded, and the elapsed-time and seek
        // checks below could not hold.
        AudioHost.muteOutput(audio.getExoPlayer());
        // Stopped while its playlist downloads: it stays stopped, and says so on the main thread.
        audio.requestPlayAudio(MEDIA + "hollowhour.m3u");
        // Stops while the m3u is still being fetched, before any stream has been chosen.
        audio.requestStopAudio();
        // assertFalse makes this wait the full 3000 ms, which shows that playback never starts
        // after the stop.
        assertFalse(host.runUntil(audio::isPlaying, 3000));
        assertEquals(Collections.singletonList("stopped"), heard);
        heard.clear();
        // The first entry of static.pls is the unreachable port-9 stream, so hearing static.wav
        // shows the manager skipped to the first candidate that works.
        audio.requestPlayAudio(MEDIA + "static.pls");
        assertTrue(host.runUntil(audio::isPlaying, 15000));
        assertEquals(MEDIA + "static.wav", audio.getExoPlayer().getCurrentMediaItem().playbackProperties.uri.toString());

        audio.requestPlayAudio(MEDIA + "ep.wav?seconds=120");
        // Asking for a new stream while one plays must report changing before the new one starts.
        assertTrue(host.runUntil(() -> audio.isPlaying() && heard.contains("changing"), 10000));
        host.run(300);
        // After the 300 ms run, the elapsed time counts at least those 300 ms.
        assertTrue(audio.getElapsedTimeMillis() >= 300);
        // At about 300 ms, a 30 s rewind would go below zero, so it is clamped to 0.
        assertTrue(audio.seekBehind30());
        assertEquals("a rewind stops at the start", 0, audio.getExoPlayer().getCurrentPosition());
        // From 0 the steps go 30000, then 60000, then back to 30000.
        assertTrue(audio.seekAhead30() && audio.seekAhead30() && audio.seekBehind30());
        assertEquals(30000, audio.getExoPlayer().getCurrentPosition());

        audio.requestStopAudio();
        assertTrue(host.runUntil(audio::isStopped, 3000));
        // Taken once the stop has settled; the run that follows must leave it unchanged.
        final long elapsed = audio.getElapsedTimeMillis();
        host.run(300);
        assertEquals("elapsed time waits while stopped", elapsed, audio.getElapsedTimeMillis());
        heard.clear();
        assertTrue(audio.resumeAudio());
        assertTrue(host.runUntil(audio::isPlaying, 10000));
        // Resume continues from the stopped position, 30000 or later, instead of the start, and
        // the elapsed time grows again.
        assertTrue(audio.getExoPlayer().getCurrentPosition() >= 30000 && audio.getElapsedTimeMillis() > elapsed);

        // Nothing listens on port 9, so the single candidate fails and the manager ends stopped.
        audio.requestPlayAudio("http://127.0.0.1:9/gone.wav");
        assertTrue(host.runUntil(() -> heard.contains("failed") && audio.isStopped(), 15000));
        heard.clear();
        // missing.pls reads as an empty list, as checked at 458, so failure comes without any
        // stream being tried, well within 5000 ms.
        audio.requestPlayAudio(MEDIA + "missing.pls");
        assertTrue(host.runUntil(() -> heard.contains("failed") && audio.isStopped(), 5000));
        audio.destroy();
        // Once destroyed, resumeAudio throws instead of starting again.
        assertThrows(IllegalStateException.class, audio::resumeAudio);
    }

    @Test
    public void playlistsAreReadByTypeAndAnUnreadableOneGivesNoStreams() throws Exception {
        // Streams keep their playlist order, and the unreachable entry is still listed; skipping
        // it is left to the player.
        assertEquals(Arrays.asList("http://127.0.0.1:9/offline.wav", MEDIA + "static.wav", MEDIA + "static-backup.wav"),
                PlaylistUtil.parsePlaylist(MEDIA + "static.pls"));
        assertEquals(Arrays.asList(MEDIA + "hollowhour.wav", MEDIA + "hollowhour-backup.wav"),
                PlaylistUtil.parsePlaylist(MEDIA + "hollowhour.m3u"));
        // The extension check ignores case, as the upper-case ".PLS" shows.
        assertTrue(PlaylistUtil.isPlaylist("http://radio.example/LIVE.PLS"));
        assertFalse(PlaylistUtil.isPlaylist(MEDIA + "static.wav"));
        assertFalse("ExoPlayer plays HLS itself", PlaylistUtil.isPlaylist(MEDIA + "live.m3u8"));
        // A non-playlist URL and a missing file both give an empty list instead of an exception.
        assertEquals(Collections.emptyList(), PlaylistUtil.parsePlaylist(MEDIA + "static.wav"));
        assertEquals(Collections.emptyList(), PlaylistUtil.parsePlaylist(MEDIA + "missing.pls"));

        // Shows the PLS rules: a leading blank line and a "[Playlist]" header are accepted,
        // entries are ordered by their File number, spaces around "=" are trimmed, Title lines are
        // ignored and a value that is not a URL is dropped.
        assertEquals(Arrays.asList("http://a.example/1", "http://a.example/2"), new PlsParser().parseStreams(
                text("\n[Playlist]\nFile2=http://a.example/2\nTitle1=One\nFile1 = http://a.example/1\nFile3=not a url\n")));
        // Without a playlist header the text is rejected outright, not read as empty.
        assertThrows(PlaylistReadException.class, () -> new PlsParser().parseStreams(text("File1=http://a.example/1\n")));
        // Shows the M3U rules: the byte-order mark and "#" lines are skipped, blank and non-URL
        // lines are dropped, and the surrounding spaces are trimmed.
        assertEquals(Collections.singletonList("http://a.example/1"), new M3uParser().parseStreams(
                text("\uFEFF#EXTM3U\n\n#EXTINF:-1,One\nnot a url\n http://a.example/1 \n")));
    }

    @Test
    public void whenEveryStreamFailsListenersHearAudioFailedOnce() throws Exception {
        // Opens Now Playing first so the service exists and the recorder hears its events.
        host.nowPlaying();
        // The playlist is written to the cache dir and played by file URI, with both entries
        // pointing at the unreachable port 9.
        final File playlist = new File(host.app.getCacheDir(), "dead.pls");
        Files.write(playlist.toPath(), "[playlist]\nFile1=http://127.0.0.1:9/a.wav\nFile2=http://127.0.0.1:9/b.wav\n".getBytes(StandardCharsets.UTF_8));
        play(playlist.toURI().toString());
        assertTrue(host.runUntil(() -> host.events.contains("fail"), 20000));
        // stream() gives the last media item the player was handed, so b.wav proves it moved on
        // from a.wav.
        assertEquals("both streams were tried", "http://127.0.0.1:9/b.wav", host.stream());
        // The extra 300 ms lets any late event arrive before the tail and the fail count are
        // checked.
        host.run(300);
        assertEquals(Arrays.asList("load Lantern Road", "fail", "stop"), host.events.subList(host.events.size() - 3, host.events.size()));
        assertEquals(1, Collections.frequency(host.events, "fail"));

        host.events.clear();
        play(MEDIA + "missing.pls");
        assertTrue(host.runUntil(() -> host.events.contains("stop"), 5000));
        // After clear, the whole event list must be these three, so nothing else was reported.
        assertEquals("an unreadable playlist has no stream to try", Arrays.asList("load Lantern Road", "fail", "stop"), host.events);
    }

    private void play(String feed) throws Exception {
        // Relaxed JSON, with unquoted keys and single quotes, which Gson accepts; the show carries
        // only a title and its feed.
        final ShowEntity[] shows = new Gson().fromJson("[{title:'Dead air',audioFeed:'" + feed + "'}]", ShowEntity[].class);
        // Program 303 comes from the test server and is wrapped with the one made-up show, which
        // is why the events name Lantern Road.
        final Program program = new Program(ProxyFactory.getInstance().getProgramProxy().getProgram(303), shows);
        AudioLauncherUtil.playShow(program, program.getFirstShow(), host.app);
    }

    private static InputStream text(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
