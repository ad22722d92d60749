package com.evdavo.android.core.service;

/**
 * Told of SleepTimerService events. Calls come from the timer's own thread.
 */
public interface SleepTimerListener {
    void onUpdate(int secondsRemaining);
    void onTimerStopped();
    void onTimerPaused();
    void onTimerResumed();
    void onTimeExpired();
}
