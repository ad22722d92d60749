package com.torrator.android.audio.service;

import android.os.Binder;

import com.torrator.android.audio.AudioHandler;
import com.torrator.android.audio.AudioHandlerListener;

import java.lang.ref.WeakReference;

/**
 * The local binder of an AudioHandlerService: its current source, its handler and its listeners.
 */
public class AudioHandlerServiceBinder<T extends StreamingAudioSource, L extends AudioHandlerServiceListener<T>, A extends AudioHandler<T, ? extends AudioHandlerListener>> extends Binder {

    private final AudioHandlerService<T, L, A> service;

    public AudioHandlerServiceBinder(AudioHandlerService<T, L, A> service) {
        this.service = service;
    }

    public T getCurrentStreamingAudioSource() {
        return service.getCurrentStreamingAudioSource();
    }

    public A getAudioHandler() {
        return service.getAudioHandler();
    }

    /**
     * Held weakly by the service; adding a listener twice keeps one entry.
     */
    public void addListener(L listener) {
        removeListener(listener);
        service.getListenerReferences().add(new WeakReference<>(listener));
    }

    public void removeListener(L listener) {
        service.getListenerReferences().removeIf(reference -> reference.get() == listener);
    }
}
