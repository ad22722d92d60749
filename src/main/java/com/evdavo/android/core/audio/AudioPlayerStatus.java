package com.evdavo.android.core.audio;

/**
 * The status AudioManager keeps of its player. DESTROYED is final.
 */
public enum AudioPlayerStatus {
    STOPPED, PREPARING, PLAYING, STOPPING, DESTROYED
}
