/*
 * Wraps a ProgramEntity for display and playback, adding a cursor over an optional show array and
 * asynchronous loading of the program picture and show list. Picture requests skip the fetch task
 * while a usable drawable is already held and otherwise load the largest available picture URL.
 * Show requests start a RetrieveShowListTaskHandler only when no shows are held yet. Every
 * completion callback is optional, and in both fetch paths it runs synchronously when nothing
 * needs loading. Identity is the program ID alone, so two wrappers of different entity snapshots
 * with the same ID are equal.
 */
package com.evdavo.android.core.model;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.gregmarut.android.commons.task.TaskCallBackAdapter;
import com.gregmarut.android.commons.task.progress.DialogProgressHandler;
import com.gregmarut.android.commons.ui.AsyncDrawableContainer;
import com.gregmarut.android.commons.ui.BitmapLoader;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.model.api.ShowEntity;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.task.PictureFetcherTask;
import com.evdavo.android.core.task.ProgramPictureFetcherTask;
import com.evdavo.android.core.task.RetrieveShowListTaskHandler;
import com.evdavo.android.core.util.FetchDrawableAction;

import java.io.Serializable;

public class Program extends AsyncDrawableContainer<Integer, ProgramEntity> implements Serializable {

    private final ProgramEntity programEntity;
    /**
     * The array may be null when no show list has been supplied yet; the cursor in currentShow
     * indexes into it.
     */
    private ShowEntity[] showEntities;
    private int currentShow;

    public Program(ProgramEntity programEntity) {
        this(programEntity, null);
    }

    public Program(ProgramEntity programEntity, ShowEntity[] showEntities) {
        this.programEntity = programEntity;
        this.showEntities = showEntities;
    }

    public String getName() {
        return programEntity.getName();
    }

    public ProgramEntity getProgramEntity() {
        return programEntity;
    }

    public int getProgramID() {
        return programEntity.getProgramID();
    }

    public int getPictureVersion() {
        return programEntity.getPictureVersion();
    }

    public String getListenLine() {
        // Both null and an empty string are reported as null, so callers need only a single null
        // check.
        if (programEntity.getListenLine() == null || programEntity.getListenLine().isEmpty()) {
            return null;
        }
        else {
            return programEntity.getListenLine();
        }
    }

    public String getPicture() {
        return programEntity.getPicture();
    }

    /**
     * Returns the first non-empty URL, in order from the 1024 size down to the icon. For example,
     * if the 1024 entry is empty and the 768 entry is set, the 768 URL is returned.
     */
    public String getLargestPicture() {
        //make an ordered array of the pictures
        final String[] pictures = {programEntity.getPicture1024(), programEntity.getPicture768(),
                programEntity.getPicture512(), programEntity.getPicture256(),
                programEntity.getPicture(), programEntity.getPictureIcon()};

        //loop through the array to find the first one that isn't null or empty
        for (final String picture : pictures) {
            if (picture != null && !picture.isEmpty()) {
                return picture;
            }
        }

        // Reached only when every candidate is null or empty, so the result here is that same null
        // or empty base picture value.
        return programEntity.getPicture();
    }

    public boolean hasShows() {
        return showEntities != null && showEntities.length > 0;
    }

    public ShowEntity[] getShowEntities() {
        return showEntities;
    }

    public void setShowEntities(ShowEntity[] showEntities) {
        // Resetting the cursor makes getNextShow start from the first show of the new array.
        this.currentShow = 0;
        this.showEntities = showEntities;
    }

    /**
     * Reads index 0 directly and leaves the getNextShow cursor unchanged. Unlike getNextShow, it
     * throws for an empty array.
     */
    public Show getFirstShow() throws ShowsNotSetException {
        if (hasShows()) {
            return new Show(showEntities[0]);
        }
        else {
            throw new ShowsNotSetException();
        }
    }

    /**
     * Acts as a cycling iterator. With two shows, successive calls return show 0, show 1, null,
     * then show 0 again, because reaching the end resets the cursor. An empty non-null array
     * returns null rather than throwing.
     */
    public Show getNextShow() throws ShowsNotSetException {
        if (showEntities != null) {
            if (currentShow < showEntities.length) {
                return new Show(showEntities[currentShow++]);
            }
            else {
                currentShow = 0;
                return null;
            }
        }
        else {
            throw new ShowsNotSetException();
        }
    }

    public void fetchPicture(Context context) {
        fetchPicture(context, null);
    }

    public void fetchPicture(final Context context, final FetchDrawableAction onComplete) {

        if(!isDrawableAvailable()) {

            // The listener is attached before the task is executed, so the completion callback
            // cannot be missed.
            ProgramPictureFetcherTask task = new ProgramPictureFetcherTask(context, new BitmapLoader(), this);
            task.addTaskCallBackListener(new TaskCallBackAdapter<Drawable[]>() {
                        @Override
                        public void onPostExecute(Drawable[] drawables) {

                            if(onComplete != null) {

                                // An empty result array is passed on as a null drawable, so the
                                // callback always runs once the task's post-execute step is
                                // reached.
                                if (drawables.length > 0) {
                                    onComplete.run(drawables[0]);
                                }
                                else {
                                    onComplete.run(null);
                                }
                            }
                        }
                    });

            // The picture version is sent along with the largest URL.
            task.executeOnExecutor(PictureFetcherTask.THREAD_POOL_EXECUTOR, new PictureFetcherTask.Param(getLargestPicture(), getPictureVersion()));
        }
        else {

            if(onComplete != null) {
                // This runs synchronously on the calling thread with the drawable already held.
                onComplete.run(getDrawable());
            }
        }
    }

    public void fetchShows(Runnable onComplete) {

        RetrieveShowListTaskHandler retrieveShowListTaskHandler = new RetrieveShowListTaskHandler(this);
        fetchShows(onComplete, retrieveShowListTaskHandler);
    }

    public void fetchShowsWithDialog(Runnable onComplete, Context context) {

        final RetrieveShowListTaskHandler retrieveShowListTaskHandler = new RetrieveShowListTaskHandler(this);
        // The callback given to the dialog handler cancels the show task with cancel(true).
        retrieveShowListTaskHandler.addProgressHandler(new DialogProgressHandler(context, dialog -> {

            retrieveShowListTaskHandler.cancel(true);
        }));

        retrieveShowListTaskHandler.setDefaultMessage(context.getString(R.string.msg_downloading_shows));
        fetchShows(onComplete, retrieveShowListTaskHandler);
    }

    /**
     * A drawable counts as usable when it is non-null and, if it wraps a bitmap, that bitmap has
     * not been recycled. A recycled bitmap therefore triggers a fresh fetch.
     */
    private boolean isDrawableAvailable() {

        if(getDrawable() != null) {

            if (getDrawable() instanceof BitmapDrawable) {
                return !((BitmapDrawable) getDrawable()).getBitmap().isRecycled();
            }
            else {
                return true;
            }
        }

        return false;
    }

    private void fetchShows(final Runnable onComplete, RetrieveShowListTaskHandler retrieveShowListTaskHandler) {

        // Nothing is downloaded when shows are already held. The callback signals completion only;
        // this method does not store the result.
        if(!hasShows()) {
            retrieveShowListTaskHandler
                    .addTaskCallBackListener(new TaskCallBackAdapter<ShowEntity[]>() {

                        @Override
                        public void onPostExecute(ShowEntity[] result) {

                            if(onComplete != null) {
                                onComplete.run();
                            }
                        }
                    });

            retrieveShowListTaskHandler.executeOnExecutor(RetrieveShowListTaskHandler.THREAD_POOL_EXECUTOR, getProgramID());
        }
        else {

            if(onComplete != null) {
                onComplete.run();
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        // Only program IDs are compared; the show list, the cursor and other entity fields are
        // ignored.
        return o instanceof Program && (((Program) o).getProgramEntity().getProgramID() == getProgramEntity().getProgramID());
    }

    @Override
    public int hashCode() {
        // Derived from the same ID that equals uses, so equal programs hash alike; for example, ID
        // 3 hashes to 123.
        return getProgramEntity().getProgramID() * 41;
    }

    @Override
    public ProgramEntity getEntity() {
        return getProgramEntity();
    }

    @Override
    public Integer getID() {
        return getProgramID();
    }
}
