/*
 * Exercises the sleep timer opened from the program screen. Its buttons set a countdown shown as
 * minutes:seconds, End Timer resets it to 00:00, and on expiry the audio stops and the program
 * screen is destroyed. SleepTimerService is a singleton, so close ends its timer before the base
 * teardown. The expiry test shortens the wait by writing the service's private secondsRemaining
 * through reflection, and alarmColour reads the icon's private tint the same way.
 */
package com.evdavo.paranormal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.app.activity.SleepTimerActivity;
import com.evdavo.android.core.model.Podcast;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.service.SleepTimerService;
import com.evdavo.android.core.service.rest.ProgramProxy;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.util.AudioLauncherUtil;

import org.junit.After;
import org.junit.Test;

import java.lang.reflect.Field;

/** The sleep timer screen, its countdown and what its expiry ends. */
public class SleepTimerTest extends AudioCase {

    @After
    @Override
    public void close() {
        // Ends any timer a test left running, since the singleton outlives each test instance.
        SleepTimerService.getInstance().endTimer();
        super.close();
    }

    @Test
    public void timerButtonsStartAMinuteCountdownThatEndResets() throws Exception {
        host.nowPlaying();
        final ProgramActivity screen = host.tap(2);
        // 0x212121 is compared with the alpha byte already masked off by alarmColour.
        assertEquals("the alarm icon is plain while no timer runs", 0x212121, alarmColour(screen));
        host.click(R.id.sleepTimerButton);
        host.step();
        final SleepTimerActivity timer = (SleepTimerActivity) host.top();
        assertEquals("00:00", remaining(timer));
        // Ending when no timer runs must leave the display at 00:00.
        host.click(R.id.endTimerButton);
        host.step();
        assertEquals("ending no timer changes nothing", "00:00", remaining(timer));

        host.click(R.id.thirtyMinutesButton);
        host.step();
        assertEquals("30:00", remaining(timer));
        // The display must tick from 30:00 to 29:59 within the 2500 limit, which shows the
        // countdown is live.
        assertTrue(host.runUntil(() -> remaining(timer).equals("29:59"), 2500));
        host.click(R.id.endTimerButton);
        host.step();
        assertEquals("00:00", remaining(timer));
        assertFalse(SleepTimerService.getInstance().isRunning());
        // A new countdown after End starts fresh at 120:00.
        host.click(R.id.oneTwentyMinutesButton);
        host.step();
        assertEquals("120:00", remaining(timer));

        timer.finish();
        host.step();
        // While the 120-minute timer runs, the icon tint changes to 0xFFB300.
        assertEquals("the alarm icon is highlighted while it runs", 0xFFB300, alarmColour(screen));
    }

    @Test
    public void expiryStopsTheAudioAndClosesTheProgramScreen() throws Exception {
        host.nowPlaying();
        final ProgramProxy proxy = ProxyFactory.getInstance().getProgramProxy();
        AudioLauncherUtil.playPodcastAndLaunchProgramActivity(new Program(proxy.getProgram(302)), new Podcast(proxy.getPodcasts(302)[0]), host.top());
        assertTrue(host.waitPlaying("The Hollow Hour"));
        final Activity screen = host.top();
        host.click(R.id.sleepTimerButton);
        host.step();
        final SleepTimerActivity timer = (SleepTimerActivity) host.top();
        host.click(R.id.sixtyMinutesButton);
        // Two seconds before the end, as if the hour had passed.
        final Field seconds = SleepTimerService.class.getDeclaredField("secondsRemaining");
        seconds.setAccessible(true);
        // Two seconds are left, so the display should pass 00:01 and the service should then log a
        // stop.
        seconds.setInt(SleepTimerService.getInstance(), 2);

        assertTrue(host.runUntil(() -> remaining(timer).equals("00:01"), 2500));
        assertTrue(host.runUntil(() -> host.events.contains("stop"), 2500));
        assertTrue(host.player().isStopped());
        // Expiry must also destroy the program screen that was on top when the audio started.
        assertTrue(host.runUntil(screen::isDestroyed, 1000));
        assertEquals("00:00", remaining(timer));
        assertFalse(SleepTimerService.getInstance().isRunning());
    }

    private static String remaining(SleepTimerActivity timer) {
        return ((TextView) timer.findViewById(R.id.timeRemaining)).getText().toString();
    }

    /** The colour the alarm icon is tinted with. */
    private static int alarmColour(ProgramActivity screen) throws Exception {
        final Drawable.ConstantState icon = ((ImageButton) screen.findViewById(R.id.sleepTimerButton)).getDrawable().getConstantState();
        // mTint is a private field of the drawable's constant state and is read by reflection; a
        // state class without that field throws NoSuchFieldException.
        final Field tint = icon.getClass().getDeclaredField("mTint");
        tint.setAccessible(true);
        // Masks off the alpha byte, so the colour compares as 0xRRGGBB.
        return ((ColorStateList) tint.get(icon)).getDefaultColor() & 0xFFFFFF;
    }
}
