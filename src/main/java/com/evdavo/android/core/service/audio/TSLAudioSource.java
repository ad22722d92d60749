package com.evdavo.android.core.service.audio;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evdavo.android.core.model.AudioType;
import com.evdavo.android.core.model.Program;
import com.torrator.android.audio.model.AudioMetadata;
import com.torrator.android.audio.service.StreamingAudioSource;

import java.util.Objects;

/**
 * Audio of a program. Two sources are equal when they are of the same kind, for the same program
 * and play the same URL.
 */
public abstract class TSLAudioSource implements StreamingAudioSource {

    private final Program program;

    protected TSLAudioSource(Program program) {
        this.program = program;
    }

    public Program getProgram() {
        return program;
    }

    /**
     * Hook run when this source starts as a new source; it does nothing unless overridden.
     */
    public void onPlay() {
    }

    /**
     * The station and location line of a show, or the title of a podcast.
     */
    public abstract String getTitle();

    public abstract AudioType getAudioType();

    @Override
    public Long getPosition() {
        return null;
    }

    /**
     * Artist and album are the program name, the track is the title, and the art is the
     * program picture when it is loaded.
     */
    public AudioMetadata buildAudioMetaData() {
        Bitmap art = null;
        Drawable drawable = program.getDrawable();
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null
                && !((BitmapDrawable) drawable).getBitmap().isRecycled()) {
            art = ((BitmapDrawable) drawable).getBitmap();
        }
        return new AudioMetadata(program.getName(), getTitle(), program.getName(), art);
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(program, ((TSLAudioSource) o).program)
                && Objects.equals(getAudioUrl(), ((TSLAudioSource) o).getAudioUrl());
    }

    @Override
    public int hashCode() {
        return Objects.hash(getClass().getName(), program, getAudioUrl());
    }
}
