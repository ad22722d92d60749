/*
 * Holds a program as the API response is read into it. The class has getters only and no setters,
 * so its fields are filled by deserialization and never by this code. Being Serializable lets it
 * travel in Intent extras.
 */
package com.evdavo.android.core.model.api;

import java.io.Serializable;

/**
 * A program as the API sends it. Picture fields are file names below the images URL.
 */
public class ProgramEntity implements Serializable {

    /**
     * The primitive fields default to 0 or false when a response omits them, while the String
     * fields stay null.
     */
    private int programID;
    private String name;
    private int pictureVersion;
    private String listenLine;
    private String picture;
    private String picture1024;
    private String picture768;
    private String picture512;
    private String picture256;
    private String pictureIcon;
    private String shortUrl;
    private boolean nowPlaying;

    public int getProgramID() {
        return programID;
    }

    public String getName() {
        return name;
    }

    public int getPictureVersion() {
        return pictureVersion;
    }

    public String getListenLine() {
        return listenLine;
    }

    public String getPicture() {
        return picture;
    }

    public String getPicture1024() {
        return picture1024;
    }

    public String getPicture768() {
        return picture768;
    }

    public String getPicture512() {
        return picture512;
    }

    public String getPicture256() {
        return picture256;
    }

    public String getPictureIcon() {
        return pictureIcon;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public boolean isNowPlaying() {
        return nowPlaying;
    }
}
