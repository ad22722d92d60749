package com.evdavo.android.core.service.audio;

import com.evdavo.android.core.model.AudioType;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.Show;

/**
 * A live show of a program; the show may be null, and then there is no URL or title.
 */
public class ShowAudioSource extends TSLAudioSource {

    private final Show show;

    public ShowAudioSource(Program program, Show show) {
        super(program);
        this.show = show;
    }

    public Show getShow() {
        return show;
    }

    @Override
    public String getAudioUrl() {
        return show != null ? show.getEntity().getAudioFeed() : null;
    }

    @Override
    public String getTitle() {
        return show != null ? show.getEntity().getTitle() : null;
    }

    @Override
    public AudioType getAudioType() {
        return AudioType.SHOW;
    }
}
