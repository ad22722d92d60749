package com.evdavo.android.core.model;

import com.evdavo.android.core.model.api.NowPlayingProgramEntity;

/**
 * A program that is on the now-playing list, with the line of the show on air.
 */
public class NowPlayingProgram extends Program {

    public NowPlayingProgram(NowPlayingProgramEntity nowPlayingProgramEntity) {
        super(nowPlayingProgramEntity);
    }

    public NowPlayingProgramEntity getNowPlayingProgramEntity() {
        return (NowPlayingProgramEntity) getProgramEntity();
    }
}
