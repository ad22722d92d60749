package com.evdavo.android.core.model;

import com.evdavo.android.core.model.api.ShowEntity;

import java.io.Serializable;

/**
 * A live show of a program. Two shows are equal when their entities are.
 */
public class Show implements Serializable {

    private final ShowEntity entity;

    public Show(ShowEntity entity) {
        this.entity = entity;
    }

    public ShowEntity getEntity() {
        return entity;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Show && entity.equals(((Show) o).entity);
    }

    @Override
    public int hashCode() {
        return entity.hashCode();
    }
}
