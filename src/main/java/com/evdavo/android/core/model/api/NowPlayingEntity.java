package com.evdavo.android.core.model.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The now-playing list as the API sends it; empty when the field is missing.
 */
public class NowPlayingEntity implements Serializable {

    private List<NowPlayingProgramEntity> programs = new ArrayList<>();

    public List<NowPlayingProgramEntity> getPrograms() {
        return programs;
    }
}
