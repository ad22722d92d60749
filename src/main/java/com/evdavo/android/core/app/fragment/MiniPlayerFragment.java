/*
 * Compact player bar that shows the picture, program name and title of whatever audio is playing
 * or loading, and hides itself otherwise. It reuses the simple player controls with its own layout
 * and refills its views whenever the bound service reports playback or loading, or when binding
 * finds audio already active. Tapping the bar opens the program screen for the current audio
 * source.
 */
package com.evdavo.android.core.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.ProgramActivity;
import com.evdavo.android.core.service.audio.AbstractTSLAudioServiceBinder;
import com.evdavo.android.core.service.audio.TSLAudioSource;

public class MiniPlayerFragment extends SimplePlayerControlsFragment {
    /**
     * Root of the whole bar; its visibility decides whether the mini player is seen at all.
     */
    private ViewGroup mainLayout;
    private ImageView programPictureView;
    private TextView programNameTextView, stationAndLocationNameView;


    public MiniPlayerFragment() {
        super(R.layout.fragment_mini_player);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        mainLayout = v.findViewById(R.id.mainLayout);
        programPictureView = v.findViewById(R.id.programPicture);
        programNameTextView = v.findViewById(R.id.programName);
        stationAndLocationNameView = v.findViewById(R.id.stationAndLocationName);
        mainLayout.setClickable(true);
        // Passes the current program entity and audio source to the program screen as extras,
        // using the same key for the entity that AudioSelectionListFragment reads.
        mainLayout.setOnClickListener(view -> audioServiceConnection.run((binder, audioResource) -> {
            Intent launchIntent = new Intent(getContext(), ProgramActivity.class);
            launchIntent.putExtra("extra_program_entity", audioResource.getProgram().getEntity());
            launchIntent.putExtra("audioHandler_audioSource", audioResource);

            startActivity(launchIntent);
        }));

        return v;
    }



    @Override
    public void onAudioServiceBound(AbstractTSLAudioServiceBinder audioServiceBinder) {
        super.onAudioServiceBound(audioServiceBinder);

        // On binding, the bar fills in only when the handler is playing or loading; otherwise it
        // is hidden.
        if (audioServiceBinder.getAudioHandler().isPlaying() || audioServiceBinder.getAudioHandler().isLoading()) {
            handleAudioSource(audioServiceBinder.getCurrentStreamingAudioSource());
        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPlayAudio(TSLAudioSource audioSource) {
        super.onPlayAudio(audioSource);

        handleAudioSource(audioSource);
    }


    @Override
    public void onLoadingAudio(TSLAudioSource audioSource) {
        super.onLoadingAudio(audioSource);

        handleAudioSource(audioSource);
    }


    /**
     * Null hides the bar. For a non-null source the text views are set right away, but the bar
     * becomes visible only in the picture callback. If there is no context, no picture is fetched
     * and the visibility is left unchanged.
     */
    protected void handleAudioSource(TSLAudioSource audioSource) {
        if (audioSource != null) {
            Context context = getContext();
            if (context != null) {

                
                audioSource.getProgram().fetchPicture(context, picture -> {
                    programPictureView.setImageDrawable(picture);
                    mainLayout.setVisibility(View.VISIBLE);
                });
            }


            programNameTextView.setText(audioSource.getProgram().getName());
            stationAndLocationNameView.setText(audioSource.getTitle());

        } else {
            mainLayout.setVisibility(View.GONE);
        }
    }
}
