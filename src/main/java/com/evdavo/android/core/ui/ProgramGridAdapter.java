/*
 * Feeds any list of programs, such as the favorites, into grid cells through BaseProgramAdapter
 * and the item_program_grid layout.
 */
package com.evdavo.android.core.ui;

import android.content.Context;

import com.gregmarut.android.commons.ui.BitmapLoader;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.Program;

import java.util.List;

/**
 * Grid cells of programs, such as the favorites.
 */
public class ProgramGridAdapter extends BaseProgramAdapter<Program> {

    public ProgramGridAdapter(Context context, List<Program> programs, BitmapLoader bitmapLoader) {
        // Uses the same grid layout as the now playing grid, so both share one cell design.
        super(context, programs, R.layout.item_program_grid);
    }
}
