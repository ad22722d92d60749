/*
 * Shows one of three controls in turn (a play button, a pause button or a loading spinner) in a
 * layout chosen by the subclass, and keeps it in step with the audio service. onCreateView
 * inflates that layout and finds the three views, so every display method relies on onCreateView
 * having run first. The first state is read from the player when the service binds, and after that
 * it follows the playback callbacks. Play and pause presses go through the inherited service
 * connection.
 */
package com.evdavo.android.core.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdavo.android.core.R;
import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.TSLAudioSource;
import com.evdavo.android.core.util.AudioLauncherUtil;

public abstract class SimplePlayerControlsFragment extends BaseAudioFragment {

    public static final float BUTTON_ACTIVE_ALPHA = 1f;
    /**
     * Alpha for a disabled play button, so it stays visible but dimmed instead of hidden.
     */
    public static final float BUTTON_INACTIVE_ALPHA = 0.3f;

    protected ProgressBar loadingButton;

    protected ImageButton playButton;

    protected ImageButton pauseButton;

    /**
     * Layout inflated in onCreateView; it must contain the ids buttonLoading, playButton and
     * pauseButton, otherwise findViewById returns null and setting the click listeners throws.
     */
    private final int layoutResource;

    public SimplePlayerControlsFragment(int layoutResource) {
        this.layoutResource = layoutResource;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutResource, container, false);

        //load all of the button references
        loadingButton = rootView.findViewById(R.id.buttonLoading);
        playButton = rootView.findViewById(R.id.playButton);
        pauseButton = rootView.findViewById(R.id.pauseButton);

        // Clicks go to the overridable onPlayPressed and onPausePressed hooks rather than acting
        // directly, so a subclass can change what each press does.
        playButton.setOnClickListener(view -> onPlayPressed());

        pauseButton.setOnClickListener(view -> onPausePressed());

        //disable the play button by default
        displayPlayButton(false);

        return rootView;
    }

    /**
     * Hides loading and pause and shows play; with isEnabled false the button is also made
     * unclickable and drawn at 0.3 alpha instead of 1.
     */
    public void displayPlayButton(boolean isEnabled) {
        loadingButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        playButton.setEnabled(isEnabled);
        playButton.setAlpha(isEnabled ? BUTTON_ACTIVE_ALPHA : BUTTON_INACTIVE_ALPHA);
        playButton.setVisibility(View.VISIBLE);
    }

    public void displayPauseButton() {
        loadingButton.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.VISIBLE);
    }

    public void displayLoadingButton() {
        playButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        loadingButton.setVisibility(View.VISIBLE);
    }

    /**
     * Picks the first control from the player's state: playing is checked before loading, so a
     * handler reporting both shows pause; when neither holds, play is shown enabled.
     */
    @Override
    public void onAudioServiceBound(@NonNull AbstractTSLAudioServiceBinder serviceBinder) {
        super.onAudioServiceBound(serviceBinder);

        //find out whether the player is playing or loading
        //then we display the corresponding button
        if(serviceBinder.getAudioHandler().isPlaying()) {
            displayPauseButton();
        } else if(serviceBinder.getAudioHandler().isLoading()) {
            displayLoadingButton();
        } else {
            displayPlayButton(true);
        }
    }

    /**
     * this will get called so that the Fragment can handle this action properly as it may vary
     * based on the type of control it is.
     *
     */
    protected void onPlayPressed() {
        // The connection supplies the binder and the current source; the source is handed to
        // AudioLauncherUtil with this fragment's context.
        audioServiceConnection.run((binder, audioSource) -> {
            AudioLauncherUtil.playAudioSource(audioSource, getContext());
        });
    }

    /**
     * this will get called so that the Fragment can handle this action based on the type of control
     *
     */
    protected void onPausePressed() {
        // The method reference receives the binder and the source and calls pauseAudio on the
        // binder with that source.
        audioServiceConnection.run(AbstractTSLAudioServiceBinder::pauseAudio);
    }

    @Override
    public void onPlayAudio(@NonNull TSLAudioSource audioSource) {
        displayPauseButton();
    }

    @Override
    public void onPauseAudio(@NonNull TSLAudioSource audioSource) {
        // Pause, stop and failure all return to an enabled play button so playback can be started
        // again.
        displayPlayButton(true);
    }

    @Override
    public void onStopAudio(@NonNull TSLAudioSource audioSource) {
        displayPlayButton(true);
    }

    @Override
    public void onLoadingAudio(@NonNull TSLAudioSource audioSource) {
        displayLoadingButton();
    }

    @Override
    public void onAudioFailed(@NonNull TSLAudioSource audioSource) {
        displayPlayButton(true);
    }
}
