/*
 * A serializable value that holds a title and an audio feed string. Equality and hashing both use
 * the pair of fields, so two entities with the same title and feed count as one key in hash-based
 * collections.
 */
package com.evdavo.android.core.model;

import java.io.Serializable;

public class AudioEntity implements Serializable{

    private String title;
    private String audioFeed;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAudioFeed() {
        return audioFeed;
    }

    public void setAudioFeed(String audioFeed) {
        this.audioFeed = audioFeed;
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) {
            return true;
        }

        if(o == null || getClass() != o.getClass()) {
            return false;
        }

        AudioEntity that = (AudioEntity) o;

        // Each field is compared null-safely: two null titles match, but a null title never
        // matches a non-null one.
        return (title != null ? title.equals(that.title) : that.title == null) && (audioFeed != null ? audioFeed.equals(that.audioFeed) : that.audioFeed == null);
    }

    @Override
    public int hashCode() {
        // A null field adds 0, so an entity with both fields null hashes to 0.
        int result = (title != null ? title.hashCode() : 0);
        result = 31 * result + (audioFeed != null ? audioFeed.hashCode() : 0);
        return result;
    }
}
