package com.torrator.android.audio.service;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.core.app.ServiceCompat;

import com.torrator.android.audio.StreamingAudioPlayer;
import com.torrator.android.audio.StreamingAudioPlayerListener;

import java.lang.ref.WeakReference;

/**
 * An AudioHandlerService around a StreamingAudioPlayer, which adds pausing: a broadcast of
 * getAudioPlayerPauseAction pauses the player, and a pause is told to listeners as onPauseAudio.
 */
@SuppressLint("Registered")
public abstract class StreamingAudioHandlerService<T extends StreamingAudioSource, L extends StreamingAudioHandlerServiceListener<T>>
        extends AudioHandlerService<T, L, StreamingAudioPlayer<T>> implements StreamingAudioPlayerListener<T> {

    /**
     * When true a pause keeps the notification (dismissible, with a play button); when false it
     * removes it.
     */
    private final boolean showNotificationOnPause;

    private final BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getAudioHandler() != null) {
                getAudioHandler().pauseAudio(false);
            }
        }
    };

    public StreamingAudioHandlerService(int notificationID, String notificationChannel, Long wakeLockTimeoutMillis,
                                        boolean showNotificationOnStop, boolean showNotificationOnPause) {
        super(notificationID, notificationChannel, wakeLockTimeoutMillis, showNotificationOnStop);
        this.showNotificationOnPause = showNotificationOnPause;
    }

    /**
     * The broadcast action, private to this app, that pauses the player.
     */
    public static String getAudioPlayerPauseAction(Context context) {
        return context.getPackageName() + ".action.PAUSE_AUDIO";
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(pauseReceiver, new IntentFilter(getAudioPlayerPauseAction(getApplicationContext())));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(pauseReceiver);
        super.onDestroy();
    }

    /**
     * Leaves the foreground, refreshes the notification and the session, then tells listeners.
     */
    @Override
    public void playerPaused() {
        if (showNotificationOnPause) {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_DETACH);
            updateAudioNotification(false);
        } else {
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE);
        }
        updateMediaSession();

        for (WeakReference<L> ref : getListenerReferences()) {
            L l = ref.get();
            if (l != null) {
                l.onPauseAudio(getCurrentStreamingAudioSource());
            }
        }
    }
}
