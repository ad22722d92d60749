/*
 * Podcast player controls that attach the service's ExoPlayer to a PlayerView and add 30-second
 * rewind and skip buttons. The inherited back and forward buttons are hidden and their handlers do
 * nothing. The player is set on the view each time the service binds and is removed when the
 * fragment is destroyed.
 */
package com.evdavo.android.core.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.exoplayer2.ui.PlayerView;
import com.evdavo.android.core.R;
import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;

public class PlayerPodcastControlsFragment extends PlayerControlsFragment {


    private PlayerView playerView;
    private ImageButton rewindButton, skipAheadButton;

    public PlayerPodcastControlsFragment() {
        super(R.layout.fragment_player_podcast_controls);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View results = super.onCreateView(inflater, container, savedInstanceState);

        this.rewindButton  = results.findViewById(R.id.rewindButton);
        this.skipAheadButton = results.findViewById(R.id.skipAheadButton);
        playerView = results.findViewById(R.id.audio_view);

        // Keeps the controller on screen: touches do not hide it, and a negative show timeout
        // turns off auto-hide.
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerShowTimeoutMs(-1);
        playerView.showController();

        // Seeks go through the service connection to the binder rather than to the player
        // directly.
        this.rewindButton.setOnClickListener(view -> audioServiceConnection.run(AbstractTSLAudioServiceBinder::seekBehind30));

        this.skipAheadButton.setOnClickListener(view -> audioServiceConnection.run(AbstractTSLAudioServiceBinder::seekAhead30));

        // INVISIBLE keeps the space these buttons take in the layout, unlike GONE.
        backwardButton.setVisibility(View.INVISIBLE);
        forwardButton.setVisibility(View.INVISIBLE);

        return results;
    }


    /**
     * Does nothing; the button is made invisible in onCreateView.
     */
    @Override
    protected void onBackAudioButtonPressed() {

    }


    @Override
    protected void onForwardAudioButtonPressed() {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the player from the view when the fragment is destroyed.
        playerView.setPlayer(null);
    }


    @Override
    public void onAudioServiceBound(AbstractTSLAudioServiceBinder audioServiceBinder) {
        super.onAudioServiceBound(audioServiceBinder);

        // Runs on every bind, which means on every resume, so the view always points at the
        // handler's current ExoPlayer.
        playerView.setPlayer(audioServiceBinder.getAudioHandler().getExoPlayer());
    }
}
