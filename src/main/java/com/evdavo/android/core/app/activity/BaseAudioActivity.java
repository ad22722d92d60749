package com.evdavo.android.core.app.activity;

import android.content.Intent;

import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.AudioServiceConnection;
import com.evdavo.android.core.service.audio.TSLAudioService;
import com.evdavo.android.core.service.audio.TSLAudioServiceListener;
import com.evdavo.android.core.service.audio.TSLAudioSource;

/**
 * Binds to the audio service only while in the foreground and receives its playback events. Every
 * callback is a no-op unless overridden.
 */
public abstract class BaseAudioActivity extends ExitAwareActivity implements AudioServiceConnection.AudioServiceConnectionListener, TSLAudioServiceListener {

    protected final AudioServiceConnection audioServiceConnection = new AudioServiceConnection(this);

    /**
     * Binding here and unbinding in onPause keeps the service connection only while the activity
     * is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.bindAudioService(new Intent(BaseAudioActivity.this, TSLAudioService.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        this.unbindAudioService();
    }

    /**
     * Binds the hosting activity with {@link com.evdavo.android.core.service.audio.TSLAudioService}
     */
    protected boolean bindAudioService(Intent audioServiceIntent) {
        // Already bound counts as success, so repeated resumes do not bind twice.
        if (!this.audioServiceConnection.isBound()) {
            return this.bindService(
                    audioServiceIntent,
                    this.audioServiceConnection,
                    BIND_AUTO_CREATE
            );
        }
        return true;
    }

    /**
     * Unbinds the hosting activity from {@link com.evdavo.android.core.service.audio.TSLAudioService} if necessary
     */
    protected void unbindAudioService() {
        // Unbinding a connection that is not bound throws IllegalArgumentException, hence the
        // check.
        if (this.audioServiceConnection.isBound()) {
            this.unbindService(this.audioServiceConnection);
            // The binder is used here before releaseBinder releases it, so these two lines must
            // keep this order.
            this.audioServiceConnection.getAudioServiceBinder().removeListener(this);
            this.audioServiceConnection.releaseBinder();
        }
    }

    /**
     * Register this activity as a listener
     */
    @Override
    public void onAudioServiceBound(AbstractTSLAudioServiceBinder audioServiceBinder) {

        // Added on every bind and removed in unbindAudioService, so a paused activity receives no
        // callbacks.
        audioServiceBinder.addListener(this);

    }

    /**
     * This should be overridden in implementing classes to handle when the user starts playing
     * audio
     */
    @Override
    public void onPlayAudio(TSLAudioSource audioSource) {
        //do nothing by default
    }

    @Override
    public void onLoadingAudio(TSLAudioSource audioSource) {
        //do nothing by default
    }

    /**
     * This should be overridden in implementing classes to handle when the user stops playing
     * audio
     */
    @Override
    public void onStopAudio(TSLAudioSource audioSource) {
        //do nothing by default
    }

    /**
     * This should be overridden in implementing classes to handle when the user pauses
     * audio
     */
    @Override
    public void onPauseAudio(TSLAudioSource audioSource) {
        //do nothing by default
    }

    @Override
    public void onAudioFailed(TSLAudioSource audioSource) {
        //do nothing by default
    }

    @Override
    public void onScannerStarted() {
        //do nothing by default
    }

    @Override
    public void onScannerStopped() {
        //do nothing by default
    }
}
