/*
 * Checks the launcher start-up chain against the server's config. A first launch goes through
 * WelcomeActivity to Now Playing, and a later launch opens Now Playing directly. An installed
 * version below the config's minVersion raises the upgrade dialog, whose OK opens the store page.
 * An unreachable server gives the connection error, after which the splash finishes and no
 * activity is left. launcher, topIs, shows, dialogMessage and divert are inherited from AppCase.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.evdavo.android.core.app.activity.NowPlayingActivity;
import com.evdavo.android.core.app.activity.WelcomeActivity;
import com.evdavo.android.core.service.repository.ApplicationRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartUpTest extends AppCase {

    @Test
    public void firstLaunchWelcomesThenLaterLaunchesOpenNowPlaying() throws Exception {
        final Activity splash = launcher();
        assertTrue(topIs(WelcomeActivity.class));
        // The splash activity must be destroyed once it hands over to the welcome screen.
        assertTrue(splash.isDestroyed());
        // The config fetched at start is saved in the repository, with minVersion 1.
        assertEquals(1, (int) new ApplicationRepository(host.app).getAppConfigData().getAppConfigEntity().getMinVersion());
        host.top().findViewById(R.id.welcomeContinue).performClick();
        assertTrue(topIs(NowPlayingActivity.class));
        assertTrue(shows("Lantern Road"));

        launcher();
        // The second launch ends on a second NowPlayingActivity, so two activities are alive at
        // once.
        assertTrue(host.runUntil(() -> host.top() instanceof NowPlayingActivity && host.activities.size() == 2, 10000));
    }

    @Test
    public void configNeedingNewerVersionPromptsUpgradeAndOkOpensItsUrl() throws Exception {
        // minVersion is 1: an installed version 1 goes on, version 0 is outdated.
        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 1;
        // Version 1 equals minVersion, so no dialog appears and the welcome screen follows.
        launcher();
        assertTrue(topIs(WelcomeActivity.class));
        assertNull(dialogMessage());

        shadowOf(host.app.getPackageManager()).getInternalMutablePackageInfo(host.app.getPackageName()).versionCode = 0;
        final Activity splash = launcher();
        assertTrue(host.runUntil(() -> dialogMessage() != null, 10000));
        assertEquals(host.app.getString(R.string.msg_upgrade_required), dialogMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The looper is idled so that the click's work runs before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        final Intent store = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.evdavo.paranormal", store.getDataString());
        // After sending the user to the store, the splash must be finishing.
        assertTrue(splash.isFinishing());
        host.run(300);
        assertTrue("the chain stopped: nothing else opened", host.top() instanceof WelcomeActivity);
    }

    @Test
    public void serverDownShowsConnectionErrorThenSplashFinishes() throws Exception {
        // divert(null) is applied before launch, and the test then expects the connection error.
        divert(null);
        final Activity splash = launcher();
        assertTrue(host.runUntil(() -> dialogMessage() != null, 10000));
        assertEquals(host.app.getString(R.string.error_could_not_connect_to_server), dialogMessage());
        // A failed fetch must leave no config stored.
        assertNull(new ApplicationRepository(host.app).getAppConfigData());
        // Pressing the error dialog's neutral button lets the splash finish, after which no
        // activity is left on top.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        host.run(300);
        assertTrue(splash.isDestroyed());
        assertNull(host.top());
    }
}
