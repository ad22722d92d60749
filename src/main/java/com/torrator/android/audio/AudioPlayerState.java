package com.torrator.android.audio;

/**
 * States of an AudioHandler. PREPARING and BUFFERING count as loading, STOPPING and STOPPED as
 * stopped; DESTROYED is final.
 */
public enum AudioPlayerState {
    STOPPED, PREPARING, BUFFERING, PLAYING, STOPPING, DESTROYED
}
