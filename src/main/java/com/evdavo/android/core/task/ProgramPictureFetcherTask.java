package com.evdavo.android.core.task;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evdavo.android.core.model.Program;
import com.gregmarut.android.commons.ui.BitmapLoader;

/**
 * Fetches a program's picture and keeps the first drawable on the program before the listeners
 * hear of it.
 */
public class ProgramPictureFetcherTask extends PictureFetcherTask {

    private final Program program;

    public ProgramPictureFetcherTask(Context context, BitmapLoader bitmapLoader, Program program) {
        super(context, bitmapLoader);
        this.program = program;
    }

    @Override
    protected void onPostExecute(Drawable[] drawables) {
        if (drawables.length > 0) {
            program.setDrawable(drawables[0]);
        }
        super.onPostExecute(drawables);
    }
}
