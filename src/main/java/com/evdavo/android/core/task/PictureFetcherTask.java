package com.evdavo.android.core.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evdavo.android.core.Configuration;
import com.evdavo.android.core.util.Log;
import com.gregmarut.android.commons.task.CallBackTask;
import com.gregmarut.android.commons.ui.BitmapLoader;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Gives a drawable per picture asked for, leaving out those that cannot be had, so the result is
 * never null. Pictures are kept in the app's cache directory under their URL and version and
 * downloaded from the images URL only when missing there.
 */
public class PictureFetcherTask extends CallBackTask<PictureFetcherTask.Param, Void, Drawable[]> {

    private static final int TIMEOUT_MILLIS = 15000;

    private final Context context;
    private final BitmapLoader bitmapLoader;

    public PictureFetcherTask(Context context, BitmapLoader bitmapLoader) {
        this.context = context.getApplicationContext();
        this.bitmapLoader = bitmapLoader;
    }

    @Override
    protected Drawable[] doInBackground(Param... params) {
        final List<Drawable> drawables = new ArrayList<>();
        for (final Param param : params) {
            try {
                final File file = cachePicture(context, param);
                if (file != null) {
                    try (InputStream in = new FileInputStream(file)) {
                        final Bitmap bitmap = bitmapLoader.decode(in);
                        if (bitmap != null) {
                            drawables.add(new BitmapDrawable(context.getResources(), bitmap));
                        }
                    }
                }
            } catch (IOException e) {
                Log.w(getClass().getSimpleName(), "Cannot fetch picture " + param.url, e);
            }
        }
        return drawables.toArray(new Drawable[0]);
    }

    /**
     * Returns the cached file of the picture, downloading it first on a miss; null when the
     * param has no URL.
     */
    public static File cachePicture(Context context, Param param) throws IOException {
        if (param.url == null || param.url.isEmpty()) {
            return null;
        }
        final String key = UUID.nameUUIDFromBytes(param.url.getBytes(StandardCharsets.UTF_8)) + "_" + param.version;
        final File file = new File(new File(context.getCacheDir(), "pictures"), key);
        if (!file.exists()) {
            // Downloaded to a temporary name first, so no reader sees half a file.
            final File download = new File(file.getPath() + "." + Thread.currentThread().getId());
            FileUtils.copyURLToFile(new URL(Configuration.getInstance().getImagesURL() + param.url), download, TIMEOUT_MILLIS, TIMEOUT_MILLIS);
            if (!download.renameTo(file)) {
                FileUtils.deleteQuietly(download);
                throw new IOException("Cannot store " + file);
            }
        }
        return file;
    }

    /**
     * A picture's file name below the images URL and its version.
     */
    public static class Param {
        private final String url;
        private final int version;

        public Param(String url, int version) {
            this.url = url;
            this.version = version;
        }
    }
}
