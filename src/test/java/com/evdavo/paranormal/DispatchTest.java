/*
 * Sends each short-code link as a browsable VIEW intent, first checking that the manifest resolves
 * it to DispatchActivity, and then launches that activity through the host. The tests then check
 * where dispatch ends: a news code opens its article, a program code plays the program on its
 * screen, and an unknown code falls back to Now Playing.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import com.evdavo.android.core.app.activity.NewsArticleActivity;
import com.evdavo.android.core.app.activity.NowPlayingActivity;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.paranormal.app.DispatchActivity;

import org.junit.Test;

/** Short-code links opened from outside the app. */
public class DispatchTest extends AppCase {

    private void open(String url) {
        // The browsable category matches what a browser sends, so resolution goes through the same
        // intent filter that outside links use.
        final Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addCategory(Intent.CATEGORY_BROWSABLE);
        final ResolveInfo target = host.app.getPackageManager().resolveActivity(view, 0);
        assertEquals(DispatchActivity.class.getName(), target.activityInfo.name);
        // The class is set after resolution, so the launch goes straight to the component that was
        // just checked.
        host.launch(DispatchActivity.class, view.setClassName(host.app, target.activityInfo.name));
    }

    @Test
    public void newsCodeOpensTheArticleAndAnUnknownCodeNowPlaying() {
        open("http://127.0.0.1:8642/n/inn");
        assertTrue(topIs(NewsArticleActivity.class));
        final WebView page = host.top().findViewById(R.id.webView);
        // The code "inn" must load the matching article page in the WebView.
        assertEquals("http://127.0.0.1:8642/articles/inn.html", shadowOf(page).getLastLoadedUrl());

        // An unknown program code falls back to Now Playing, which still lists the programs.
        open("http://127.0.0.1:8642/p/nothing");
        assertTrue(topIs(NowPlayingActivity.class));
        assertTrue(shows("Lantern Road"));
    }

    @Test
    public void programCodePlaysTheProgramAndOpensItsScreen() {
        open("http://127.0.0.1:8642/p/lr");
        assertTrue(topIs(ProgramActivity.class));
        assertTrue(shows("Lantern Road"));
        // Polls for up to 10000 ms until the audio service holds program 303, the program named by
        // the code "lr".
        assertTrue(host.runUntil(() -> {
            final TSLAudioService service = host.service(TSLAudioService.class);
            return service != null && service.getCurrentStreamingAudioSource() != null
                    && service.getCurrentStreamingAudioSource().getProgram().getProgramID() == 303;
        }, 10000));
        // Once it has handed off, the dispatcher does not stay among the host's screens.
        assertTrue(host.activities.stream().noneMatch(controller -> controller.get() instanceof DispatchActivity));
    }
}
