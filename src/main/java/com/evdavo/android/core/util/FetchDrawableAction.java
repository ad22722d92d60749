package com.evdavo.android.core.util;

import android.graphics.drawable.Drawable;

/**
 * Receives a fetched drawable, or null when none could be fetched.
 */
public interface FetchDrawableAction {
    void run(Drawable drawable);
}
