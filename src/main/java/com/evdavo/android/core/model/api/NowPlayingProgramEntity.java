package com.evdavo.android.core.model.api;

/**
 * A program on the now-playing list; the title is the station and location line of the show on
 * air.
 */
public class NowPlayingProgramEntity extends ProgramEntity {

    private String title;

    public String getTitle() {
        return title;
    }
}
