package com.evdavo.android.core.service.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps the binder from onServiceConnected until a disconnect or releaseBinder; every accessor
 * treats a null binder as "not bound".
 */
public class AudioServiceConnection implements ServiceConnection {

    public interface AudioServiceConnectionListener {
        public void onAudioServiceBound(AbstractTSLAudioServiceBinder audioServiceBinder);
    }

    public interface RunIfBound {
        public void run(AbstractTSLAudioServiceBinder audioServiceBinder);
    }

    public interface RunIfBoundWithAudioSource {
        public void run(AbstractTSLAudioServiceBinder audioServiceBinder, TSLAudioSource tslAudioSource);
    }

    private AbstractTSLAudioServiceBinder audioServiceBinder;

    private final AudioServiceConnectionListener listener;

    public AudioServiceConnection(final AudioServiceConnectionListener listener) {
        this.listener = listener;
    }


    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        // Any other binder type is only logged: the field is not set and the listener is not
        // called.
        if (service instanceof AbstractTSLAudioServiceBinder) {
            Log.d(getClass().getSimpleName(), "AudioServiceConnection.onServiceConnected()");
            audioServiceBinder = (AbstractTSLAudioServiceBinder) service;
            listener.onAudioServiceBound(audioServiceBinder);
        } else {
            Log.e(getClass().getSimpleName(), "Unexpected IBinder class was found.");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // From here on, both run() overloads skip their task and return false until the service
        // connects again.
        audioServiceBinder = null;
    }


    /**
     * Use this when you just want to have the binder.
     *
     * @param runIfBound a task to run if the binder is bound
     * @return true if it was run, false if nothing was run
     */
    public boolean run(final RunIfBound runIfBound) {
        if(isBound()) {
            runIfBound.run(getAudioServiceBinder());
            return true;
        }
        return false;
    }

    /**
     * Use this when you need the binder and audio source.
     *
     * @param runIfBoundWithAudioSource a task to run if the binder is bound
     * @return true if it was run, false if nothing was run
     */
    public boolean run(final RunIfBoundWithAudioSource runIfBoundWithAudioSource) {
        if(isBound()) {
            // The task runs only when something is currently streaming; a bound service with no
            // current audio source returns false.
            final TSLAudioSource audioSource = getAudioServiceBinder().getCurrentStreamingAudioSource();
            if (audioSource != null) {
                runIfBoundWithAudioSource.run(getAudioServiceBinder(), audioSource);
                return true;
            }
        }
        return false;

    }


    /**
     * Check if the audio service connection has been bound. The
     * default is false. A false value would indicate that a
     * ServiceConnection has not been made.
     *
     * @return true if a ServiceConnection is bound, false otherwise.
     */
    public boolean isBound() {
        return audioServiceBinder != null;
    }

    /**
     * Get the TSLAudioServiceBinder so you can interact with
     * the audio service.
     *
     * @return TSLAudioServiceBinder
     */
    public AbstractTSLAudioServiceBinder getAudioServiceBinder() {
        return audioServiceBinder;
    }

    /**
     * Only clears this object's reference; nothing is unbound here.
     */
    public void releaseBinder() {
        audioServiceBinder = null;
    }
}
