/*
 * Serves the latest now-playing data to callers while limiting how often it is downloaded. fetch
 * either replies at once from a cached NowPlaying under 15 seconds old, or attaches the caller to
 * a single shared FetchNowPlayingTask whose request is the subclass's call(). That task stores the
 * result and clears fetchTask when it ends, so the next stale fetch starts a new download. The
 * constructor starts a first fetch with no listener, so the cache begins filling as soon as a
 * subclass is built.
 */
package com.evdavo.android.core.service.nowplaying;

import android.os.AsyncTask;

import com.gregmarut.android.commons.task.TaskCallBackListener;
import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.NowPlayingProgramEntity;
import com.evdavo.android.core.task.ws.WebServiceTask;

import java.util.Date;

import me.xdrop.fuzzywuzzy.FuzzySearch;

public abstract class NowPlayingService implements WebserviceCallable<NowPlayingEntity> {

    /**
     * Freshness window: data stamped at t is reused until t+15s, and a fetch at t+20s downloads
     * again.
     */
    private final static int RECENTLY_UPDATED_MILLIS = 15 * 1000;

    protected NowPlaying nowPlaying;

    protected Date lastUpdated;

    /**
     * Non-null only while a download is in flight; concurrent fetch calls all share this one task.
     */
    private WebServiceTask<Void, NowPlayingEntity> fetchTask;

    protected NowPlayingService() {
        //fetch the nowplaying data
        fetch(null);
    }

    /**
     * Synchronized so the staleness check and the create-or-join of fetchTask happen as one step;
     * two callers cannot start two tasks.
     */
    public synchronized void fetch(final TaskCallBackListener<NowPlayingEntity> taskCallBackListener) {
        //check if we need to load the new data
        if (this.nowPlaying != null && this.lastUpdated != null && this.lastUpdated.after(new Date(new Date().getTime() - RECENTLY_UPDATED_MILLIS))) {
            //instead of fetching the new data, just reuse the last retrieved nowPlaying
            if (taskCallBackListener != null) {
                // The cached entity is handed back on the calling thread, before fetch returns.
                taskCallBackListener.onPostExecute(this.nowPlaying.getNowPlayingEntity());
            }
            return;
        }

        //check if we are already working on fetching
        if (this.fetchTask == null) {
            //create the new fetch task
            this.fetchTask = new FetchNowPlayingTask();

            //execute the task
            this.fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        //add the nowplayingTaskListener as a listener
        if (taskCallBackListener != null) {
            // Added after execute, so a caller joins the running task whether it created it or
            // found it.
            this.fetchTask.addTaskCallBackListener(taskCallBackListener);
        }
    }

    /**
     * Only detaches the listener; the download keeps running and still updates the cache.
     */
    public synchronized void cancel(final TaskCallBackListener<NowPlayingEntity> taskCallBackListener) {
        //check if in progress
        if (this.fetchTask != null) {
            this.fetchTask.removeTaskCallBackListener(taskCallBackListener);
        }
    }

    /**
     * Each outcome (success, failure, cancellation) sets fetchTask to null, which lets a later
     * fetch start over.
     */
    protected class FetchNowPlayingTask extends WebServiceTask<Void, NowPlayingEntity> {
        @Override
        protected NowPlayingEntity callWebservice(Void params) throws WebServiceException {
            return NowPlayingService.this.call();
        }

        @Override
        protected void onSuccess(NowPlayingEntity nowPlayingEntity) {
            NowPlayingService.this.fetchTask = null;
            // A null body leaves the old nowPlaying and lastUpdated as they were, so that older
            // data still counts as fresh until its own window ends.
            if (nowPlayingEntity != null) {
                NowPlayingService.this.nowPlaying = new NowPlaying(nowPlayingEntity);
                NowPlayingService.this.lastUpdated = new Date();
            }
        }

        @Override
        protected void onFail(WebServiceException exception) {
            NowPlayingService.this.fetchTask = null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            NowPlayingService.this.fetchTask = null;
        }
    }

    /**
     * Returns the program whose name has the highest fuzzy ratio against the given name. The
     * comparison is strict, so on a tie the first program wins. An empty list, or scores that are
     * all 0, give null.
     */
    public static NowPlayingProgramEntity findBestMatch(final NowPlayingEntity nowPlayingEntity, final String name) {
        NowPlayingProgramEntity bestProgram = null;
        int ratio = 0;

        for (final NowPlayingProgramEntity now : nowPlayingEntity.getPrograms()) {
            int nowRatio = FuzzySearch.ratio(name, now.getName());
            if (nowRatio > ratio) {
                ratio = nowRatio;
                bestProgram = now;
            }
        }

        return bestProgram;
    }
}
