/*
 * A process-wide countdown that ticks once per second on a java.util.Timer and reports start,
 * update, pause, resume, stop and expiry events to weakly held listeners. All state changes and
 * ticks synchronize on the single instance, so a tick never interleaves with start, end, pause or
 * resume. pauseTimer keeps secondsRemaining while discarding the timer, and resumeTimer recreates
 * a timer from that count. Listeners whose referents have been collected are skipped during
 * notification but stay in the set.
 */
package com.evdavo.android.core.service;

import com.evdavo.android.core.util.EquatableWeakReference;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class SleepTimerService {

    private static SleepTimerService instance;
    private Timer timer;
    private int secondsRemaining;
    private final Set<WeakReference<SleepTimerListener>> sleepTimerListenerReferences = new HashSet<>();

    private SleepTimerService() {
    }

    public synchronized boolean addSleepTimerListener(SleepTimerListener sleepTimerListener) {
        return sleepTimerListenerReferences.add(new EquatableWeakReference<>(sleepTimerListener));
    }

    public synchronized boolean removeSleepTimerListener(SleepTimerListener sleepTimerListener) {
        // Removal uses a freshly built wrapper, so it finds a match only through the wrapper's own
        // equality.
        return sleepTimerListenerReferences.remove(new EquatableWeakReference<>(sleepTimerListener));
    }

    /**
     * Starts a new timer for this sleep service
     * @param minutes the begin minutes
     */
    public synchronized void startTimer(int minutes) {

        // Ending any current timer first means listeners receive onTimerStopped before the new
        // start's onUpdate.
        endTimer();

        // For example, 15 minutes gives 900 seconds.
        secondsRemaining = minutes * 60;

        for (WeakReference<SleepTimerListener> sleepTimerListenerReference : sleepTimerListenerReferences) {

            SleepTimerListener sleepTimerListener = sleepTimerListenerReference.get();
            if (sleepTimerListener != null) {
                sleepTimerListener.onUpdate(secondsRemaining);
            }
        }

        timer = new Timer();
        // The first tick comes one second after the start, and each later tick one second after
        // the previous one.
        timer.schedule(new SleepTimerTask(), 1000, 1000);
    }

    public synchronized void endTimer() {
        secondsRemaining = 0;

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        for (WeakReference<SleepTimerListener> sleepTimerListenerReference : sleepTimerListenerReferences) {

            SleepTimerListener sleepTimerListener = sleepTimerListenerReference.get();
            if (sleepTimerListener != null) {
                sleepTimerListener.onTimerStopped();
            }
        }
    }

    /**
     * Stops the sleep timer while keeping the remaining seconds
     */
    public synchronized void pauseTimer() {

        if(timer != null) {
            timer.cancel();
            timer = null;
        }

        for (WeakReference<SleepTimerListener> sleepTimerListenerReference : sleepTimerListenerReferences) {

            SleepTimerListener sleepTimerListener = sleepTimerListenerReference.get();
            if (sleepTimerListener != null) {
                sleepTimerListener.onTimerPaused();
            }
        }
    }

    /**
     * Restarts the sleep timer if it was paused with time remaining,
     * use the {@link #isRunning()} method to determine if the timer is running
     */
    public synchronized void resumeTimer() {

        // A timer that is still running is left alone, and nothing restarts once the count is 0.
        // Listeners get onTimerResumed in either case.
        if(timer == null && secondsRemaining > 0) {
            timer = new Timer();
            timer.schedule(new SleepTimerTask(), 1000, 1000);
        }

        for (WeakReference<SleepTimerListener> sleepTimerListenerReference : sleepTimerListenerReferences) {

            SleepTimerListener sleepTimerListener = sleepTimerListenerReference.get();
            if (sleepTimerListener != null) {
                sleepTimerListener.onTimerResumed();
            }
        }
    }

    public synchronized boolean isRunning() {
        return timer != null;
    }

    public synchronized int getSecondsRemaining() {
        return secondsRemaining;
    }

    public synchronized static SleepTimerService getInstance() {

        if (instance == null) {
            instance = new SleepTimerService();
        }

        return instance;
    }

    private class SleepTimerTask extends TimerTask {

        /**
         * The timer this task was scheduled on. A tick that waited while that timer was ended or
         * replaced does nothing.
         */
        private final Timer owner = timer;

        @Override
        public void run() {
            synchronized (SleepTimerService.this) {

                // Ticks belonging to a timer that has since been replaced, and ticks that arrive
                // after the count has already reached 0, change nothing.
                if(owner == timer && secondsRemaining > 0) {

                    secondsRemaining--;

                    for (WeakReference<SleepTimerListener> sleepTimerListenerReference : sleepTimerListenerReferences) {

                        SleepTimerListener sleepTimerListener = sleepTimerListenerReference.get();
                        if (sleepTimerListener != null) {
                            sleepTimerListener.onUpdate(secondsRemaining);
                        }
                    }

                    // At zero, listeners first see onUpdate(0), then onTimerStopped from endTimer,
                    // then onTimeExpired. A one-minute timer expires after 60 ticks.
                    if (secondsRemaining <= 0) {

                        endTimer();

                        for (WeakReference<SleepTimerListener> sleepTimerListenerReference : sleepTimerListenerReferences) {

                            SleepTimerListener sleepTimerListener = sleepTimerListenerReference.get();
                            if (sleepTimerListener != null) {
                                sleepTimerListener.onTimeExpired();
                            }
                        }
                    }
                }
            }
        }
    }
}
