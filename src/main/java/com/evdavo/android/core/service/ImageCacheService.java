/*
 * A started, unbound service. Each start command reads the serialized now-playing entity from its
 * intent, and a pooled background thread then walks the programs, passing each one's largest
 * picture and picture version to PictureFetcherTask.cachePicture. A picture that fails with an
 * IOException is logged and skipped, so the remaining pictures are still cached.
 */
package com.evdavo.android.core.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.NowPlayingProgramEntity;
import com.evdavo.android.core.task.PictureFetcherTask;
import com.evdavo.android.core.util.Log;

import java.io.IOException;

/**
 * Downloads the pictures of the programs in "extra_now_playing_entity" into the picture cache,
 * off the main thread, then stops itself.
 */
public class ImageCacheService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The extra is read on the main thread before the hand-off. If it is missing, the worker
        // does no downloads and goes straight to stopSelf.
        final NowPlayingEntity nowPlayingEntity = (NowPlayingEntity) intent.getSerializableExtra("extra_now_playing_entity");
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            if (nowPlayingEntity != null) {
                for (final NowPlayingProgramEntity entity : nowPlayingEntity.getPrograms()) {
                    final Program program = new Program(entity);
                    try {
                        PictureFetcherTask.cachePicture(this, new PictureFetcherTask.Param(program.getLargestPicture(), program.getPictureVersion()));
                    } catch (IOException e) {
                        Log.w(getClass().getSimpleName(), "Cannot cache picture of " + program.getName(), e);
                    }
                }
            }
            // Passing this command's startId means the service stops only if no later start
            // command has arrived in the meantime.
            stopSelf(startId);
        });
        // If the process is killed, the system does not recreate the service for this command.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
