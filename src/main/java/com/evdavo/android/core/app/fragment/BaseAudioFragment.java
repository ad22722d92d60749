/*
 * Keeps the fragment bound to the audio service while it is resumed and registers it as a listener
 * for playback and scanner events once the binder arrives. Binding happens in onResume and
 * unbinding in onPause, so listener callbacks arrive only between those two points. All listener
 * callbacks are empty here, so subclasses override just the ones they need.
 */
package com.evdavo.android.core.app.fragment;

import android.content.Context;
import android.content.Intent;

import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.AudioServiceConnection;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.android.core.service.audio.TSLAudioServiceListener;
import com.evdavo.android.core.service.audio.TSLAudioSource;

import java.util.Optional;

public abstract class BaseAudioFragment extends TSLFragment implements TSLAudioServiceListener, AudioServiceConnection.AudioServiceConnectionListener {
    /**
     * Shared with subclasses, which send commands to the service through it and read the current
     * audio source from it.
     */
    protected final AudioServiceConnection audioServiceConnection;


    public BaseAudioFragment() {
        super();

        // Created in the constructor, so it exists before any lifecycle callback can call
        // bindAudioService.
        audioServiceConnection = new AudioServiceConnection(this);
    }
    
    
    @Override
    public void onResume() {
        super.onResume();

        // bind to the audio service
        bindAudioService();
    }


    @Override
    public void onPause() {
        // Unbinds before the superclass pause runs.
        unbindAudioService();
        super.onPause();
    }


    private void bindAudioService() {
        // bind to the audio service if not already bound
        if (!audioServiceConnection.isBound()) {
            // If the fragment has no activity, nothing is bound; the next onResume tries again
            // because isBound stays false.
            Optional.ofNullable(this.getActivity()).ifPresent(a -> {
                final Intent intent = new Intent(a, TSLAudioService.class);
                a.bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            });
        }
    }


    protected void unbindAudioService() {
        // The steps run in this order: unbind from the service, remove the listener through the
        // binder, then release the binder, since the listener removal needs the binder still in
        // place.
        if (audioServiceConnection.isBound()) {
            // unbind our audio service
            getActivity().unbindService(audioServiceConnection);

            // remove this fragment as a listener
            audioServiceConnection.getAudioServiceBinder().removeListener(this);

            // free up the audio service connection resource
            audioServiceConnection.releaseBinder();
        }
    }


    @Override
    public void onAudioServiceBound(final AbstractTSLAudioServiceBinder audioServiceBinder) {
        // This registration is undone by removeListener in unbindAudioService.
        audioServiceBinder.addListener(this);
    }


    @Override
    public void onPlayAudio(TSLAudioSource audioSource) {
    }
    
    
    
    @Override
    public void onLoadingAudio(TSLAudioSource audioSource) {
    }

    @Override
    public void onStopAudio(TSLAudioSource audioSource) {
    }

    @Override
    public void onAudioFailed(TSLAudioSource audioSource) {
    }

    @Override
    public void onScannerStarted() {
    }

    @Override
    public void onScannerStopped() {
    }
}
