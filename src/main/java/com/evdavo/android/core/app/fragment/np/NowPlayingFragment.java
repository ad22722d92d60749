/*
 * Base for screens that list now-playing programs. Subclasses supply fetch, cancel, the adapter
 * and the rendering, while this class keeps the fetched NowPlayingEntity, the search text and the
 * favorites. onStart renders the kept entity if there is one, or else calls fetch with the shared
 * TaskCallbackHandler. A non-null result is stored, rendered as a NowPlaying, filtered and handed
 * to ImageCacheService; a null result calls onFailed, and a cancelled fetch finishes the host
 * activity. Selecting a program plays its first show, and a long press toggles its ID in the saved
 * favorites and then calls invalidateView.
 */
package com.evdavo.android.core.app.fragment.np;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.gregmarut.android.commons.task.TaskCallBackListener;
import com.gregmarut.android.commons.ui.BitmapLoader;
import com.evdavo.android.core.R;
import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.NowPlayingProgram;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.data.FavoriteProgramsData;
import com.evdavo.android.core.service.ImageCacheService;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.ui.BaseProgramAdapter;
import com.evdavo.android.core.util.AlertDialogUtil;
import com.evdavo.android.core.util.AudioLauncherUtil;
import com.evdavo.android.core.util.Log;

import java.util.Set;

public abstract class NowPlayingFragment extends BaseNPFragment implements Filterable {

    /**
     * The same instance is passed to fetch and to cancel, so both calls refer to one listener.
     */
    private final TaskCallbackHandler taskCallBackListener = new TaskCallbackHandler();

    private NowPlayingEntity nowPlayingEntity;
    /**
     * The search text, also applied to the adapter of each later render.
     */
    private String filter;

    private BitmapLoader bitmapLoader;
    private ApplicationRepository applicationRepository;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needs the attached activity in onCreate; the loader lives until onDestroy destroys it.
        applicationRepository = new ApplicationRepository(getActivity().getApplicationContext());
        bitmapLoader = new BitmapLoader();
    }

    @Override
    public void onStart() {
        super.onStart();

        //this is here to restore the list of now playing programs after death
        if(getNowPlayingEntity() != null) {
            renderNowPlaying(new NowPlaying(getNowPlayingEntity()));
            // Applies the stored search text to whatever adapter getBaseProgramAdapter returns
            // after rendering.
            applyFilter(filter);
        } else {
            refreshTheList();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels through the same listener that fetch was given, before the loader is destroyed.
        cancel(taskCallBackListener);
        bitmapLoader.destroy();
        super.onDestroy();
    }

    @Override
    public void applyFilter(@Nullable String filter) {
        this.filter = filter;
        // The adapter is null until a subclass renders; the text is applied to it then.
        BaseProgramAdapter<NowPlayingProgram> baseProgramAdapter = getBaseProgramAdapter();
        if(baseProgramAdapter != null) {
            baseProgramAdapter.filter(filter);
        }
    }

    /**
     * May return null before the first render; applyFilter checks for that.
     */
    protected abstract BaseProgramAdapter<NowPlayingProgram> getBaseProgramAdapter();

    /**
     * The listener's onPostExecute renders the result or calls onFailed, and its onCancelled
     * finishes the activity.
     */
    protected abstract void fetch(@NonNull TaskCallBackListener<NowPlayingEntity> taskCallBackListener);

    protected abstract void cancel(@NonNull TaskCallBackListener<NowPlayingEntity> taskCallBackListener);

    protected abstract void renderNowPlaying(@NonNull NowPlaying nowPlaying);

    /**
     * Called when a fetch ends with a null entity.
     */
    protected abstract void onFailed();

    /**
     * Called after a long press changes the favorites, so the view can redraw favorite marks.
     */
    protected abstract void invalidateView();

    public void refreshTheList() {
        Log.d(getClass().getSimpleName(), "Fetching NowPlaying list");
        fetch(taskCallBackListener);
    }

    private void toggleProgramFavorites(Program selectedProgram) {
        if(selectedProgram != null) {
            //get the current set of favorite program IDs
            FavoriteProgramsData favoritePrograms = applicationRepository.getFavoritePrograms();
            // With nothing saved yet, a new empty data object is made, so the first long press
            // creates the stored favorites.
            if(favoritePrograms == null) {
                favoritePrograms = new FavoriteProgramsData();

            }

            // The ID set is edited in place, and the same data object is then passed to
            // saveFavoritePrograms.
            Set<Integer> favoriteProgramIDs = favoritePrograms.getProgramIDs();

            // Toggle: an ID already present is removed, otherwise it is added; with {3, 7} saved,
            // a long press on program 7 leaves {3}, and a press on 5 gives {3, 5, 7}.
            if(favoriteProgramIDs.contains(selectedProgram.getProgramID())) {
                favoriteProgramIDs.remove(selectedProgram.getProgramID());
            } else {
                favoriteProgramIDs.add(selectedProgram.getProgramID());
            }

            //save the updated set
            applicationRepository.saveFavoritePrograms(favoritePrograms);
        }
    }

    private class TaskCallbackHandler implements TaskCallBackListener<NowPlayingEntity> {

        @Override
        public void onPostExecute(@Nullable NowPlayingEntity nowPlayingEntity) {
            if(nowPlayingEntity != null) {
                //set the now playing entity referenced locally
                setNowPlayingEntity(nowPlayingEntity);

                renderNowPlaying(new NowPlaying(getNowPlayingEntity()));
                applyFilter(filter);

                Log.d(getClass().getSimpleName(), "Fetching pictures");
                //start the image download service
                Intent intent = new Intent(getActivity().getApplicationContext(), ImageCacheService.class);
                // The whole entity goes to ImageCacheService so the service can fetch the pictures
                // for the listed programs.
                intent.putExtra("extra_now_playing_entity", nowPlayingEntity);

                try {
                    // startService can throw IllegalStateException, for example when the app may
                    // not start a background service; the exception is logged and the rendered
                    // list stays.
                    getActivity().startService(intent);
                } catch(IllegalStateException e) {
                    Log.w(getClass().getSimpleName(), e.getMessage(), e);
                }
            } else {
                onFailed();
            }
        }

        @Override
        public void onCancelled(@Nullable NowPlayingEntity nowPlayingEntity) {

            //finish the parent activity
            Activity parent = getActivity();

            // The activity may already be gone when the cancellation arrives, so finish is called
            // only while it is still attached.
            if(parent != null) {
                parent.finish();
            }
        }
    }

    public NowPlayingEntity getNowPlayingEntity() {
        return nowPlayingEntity;
    }

    public void setNowPlayingEntity(NowPlayingEntity nowPlayingEntity) {
        this.nowPlayingEntity = nowPlayingEntity;
    }

    public BitmapLoader getBitmapLoader() {
        return bitmapLoader;
    }

    protected void onProgramSelected(@NonNull Program selectedProgram) {
        runWithActivity(activity -> {
            //we need to use the application context for some things so get it now
            Context applicationContext = activity.getApplicationContext();

            selectedProgram.fetchShowsWithDialog(() -> {
                try {
                    // Runs after fetchShowsWithDialog loads the shows; with none set, getFirstShow
                    // throws and an error dialog is shown, using the application context captured
                    // above for the string.
                    AudioLauncherUtil.playShowAndLaunchProgramActivity(selectedProgram, selectedProgram.getFirstShow(), activity);
                } catch (ShowsNotSetException e) {
                    AlertDialogUtil.showErrorDialog(activity, applicationContext.getString(R.string.error_could_not_play_audio));
                }

            }, activity);
        });
    }

    protected boolean onProgramLongSelected(@NonNull Program selectedProgram, @NonNull View view) {
        toggleProgramFavorites(selectedProgram);
        invalidateView();
        // Returning true marks the long press as handled.
        return true;
    }

    protected Set<Integer> getFavoriteProgramIDs() {
        FavoriteProgramsData favoritePrograms = applicationRepository.getFavoritePrograms();
        if(favoritePrograms != null) {
            return favoritePrograms.getProgramIDs();
        }

        // Returns null, not an empty set, when favorites were never saved, so callers must check
        // for null.
        return null;
    }

    @Override
    protected int getTitleResource() {
        return R.string.ttl_nowplaying;
    }
}
