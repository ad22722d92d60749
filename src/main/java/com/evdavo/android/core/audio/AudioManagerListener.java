package com.evdavo.android.core.audio;

/**
 * Told by AudioManager when its player fails, changes stream, stops, loads or starts.
 */
public interface AudioManagerListener {
    void audioFailed();
    void playerChanging();
    void playerStopped();
    void playerLoading();
    void playerStarted();
}
