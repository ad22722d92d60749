/*
 * Stand-in for the android-commons bitmap loader (the library is not served).
 */
package com.gregmarut.android.commons.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads pictures over HTTP and decodes them. After destroy() it loads nothing more.
 */
public class BitmapLoader {

    private volatile boolean destroyed;

    /**
     * Blocks while it downloads; null when the data is not a picture or the loader is destroyed.
     */
    public Bitmap loadBitmap(String url) throws IOException {
        if (destroyed) {
            return null;
        }
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream inputStream = connection.getInputStream()) {
            return decode(inputStream);
        } finally {
            connection.disconnect();
        }
    }

    public Bitmap decode(InputStream inputStream) {
        return destroyed ? null : BitmapFactory.decodeStream(inputStream);
    }

    public void destroy() {
        destroyed = true;
    }
}
