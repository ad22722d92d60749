/*
 * Feeds the programs of a NowPlaying into list rows, using the item_program_list layout with
 * BaseProgramAdapter.
 */
package com.evdavo.android.core.ui;

import android.content.Context;

import com.gregmarut.android.commons.ui.BitmapLoader;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.NowPlayingProgram;

/**
 * List rows of the now playing programs.
 */
public class NowPlayingProgramListAdapter extends BaseProgramAdapter<NowPlayingProgram> {

    public NowPlayingProgramListAdapter(Context context, NowPlaying nowPlaying, BitmapLoader bitmapLoader) {
        // nowPlaying must not be null, since its programs are read here before the superclass is
        // built.
        super(context, nowPlaying.getPrograms(), R.layout.item_program_list);
    }
}
