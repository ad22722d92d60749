/*
 * Feeds the now playing programs into grid cells by handing them and the item_program_grid layout
 * to BaseProgramAdapter.
 */
package com.evdavo.android.core.ui;

import android.content.Context;

import com.gregmarut.android.commons.ui.BitmapLoader;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.NowPlayingProgram;

import java.util.List;

/**
 * Grid cells of the now playing programs.
 */
public class NowPlayingProgramGridAdapter extends BaseProgramAdapter<NowPlayingProgram> {

    public NowPlayingProgramGridAdapter(Context context, List<NowPlayingProgram> programs, BitmapLoader bitmapLoader) {
        // The list is passed on as given; only the layout sets these cells apart from the list
        // rows.
        super(context, programs, R.layout.item_program_grid);
    }
}
