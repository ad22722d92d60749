/*
 * Stand-in for the android-commons drawable holder (the library is not served).
 */
package com.gregmarut.android.commons.ui;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * An entity with an id and a drawable fetched for it later. The drawable is not serialized.
 */
public abstract class AsyncDrawableContainer<ID, Entity> implements Serializable {

    private transient Drawable drawable;

    public Drawable getDrawable() {
        return drawable;
    }

    public void setDrawable(Drawable drawable) {
        this.drawable = drawable;
    }

    public abstract ID getID();

    public abstract Entity getEntity();
}
