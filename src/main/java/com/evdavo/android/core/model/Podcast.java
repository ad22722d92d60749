package com.evdavo.android.core.model;

import com.evdavo.android.core.model.api.PodcastEntity;

import java.io.Serializable;

/**
 * A podcast episode of a program. Two podcasts are equal when their entities are.
 */
public class Podcast implements Serializable {

    private final PodcastEntity entity;

    public Podcast(PodcastEntity entity) {
        this.entity = entity;
    }

    public PodcastEntity getEntity() {
        return entity;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Podcast && entity.equals(((Podcast) o).entity);
    }

    @Override
    public int hashCode() {
        return entity.hashCode();
    }
}
