/*
 * Adds back and forward buttons on top of the simple player controls and routes their clicks to
 * two abstract methods that each subclass implements. The layout passed to the constructor must
 * contain the backwardButton and forwardButton ids.
 */
package com.evdavo.android.core.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.evdavo.android.core.R;

public abstract class PlayerControlsFragment extends SimplePlayerControlsFragment {
    protected ImageButton backwardButton;
    protected ImageButton forwardButton;


    protected abstract void onBackAudioButtonPressed();
    protected abstract void onForwardAudioButtonPressed();


    public PlayerControlsFragment(int layout) {
        super(layout);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View results = super.onCreateView(inflater, container, savedInstanceState);

        // Looked up after the superclass has inflated the layout, so the returned view already
        // holds both buttons.
        this.backwardButton  = results.findViewById(R.id.backwardButton);
        this.forwardButton = results.findViewById(R.id.forwardButton);

        this.backwardButton.setOnClickListener(view -> onBackAudioButtonPressed());

        this.forwardButton.setOnClickListener(view -> onForwardAudioButtonPressed());

        return results;
    }
}
