/*
 * Stand-in for the android-commons bitmap loader (the library is not served).
 */
package com.gregmarut.android.commons.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes downloaded pictures. After destroy() it decodes nothing more.
 */
public class BitmapLoader {

    private volatile boolean destroyed;

    public Bitmap decode(InputStream inputStream) {
        return destroyed ? null : BitmapFactory.decodeStream(inputStream);
    }

    public void destroy() {
        destroyed = true;
    }
}
