/*
 * Shows the user's favorite programs as a grid. The favorite IDs are read from
 * ApplicationRepository and passed to a DownloadProgramsTask on every onStart and on each
 * swipe-to-refresh. The inner handler turns each returned entity into a Program, then either fills
 * the grid through ProgramGridAdapter or shows the empty message. Tapping a program that is now
 * playing fetches its shows and plays the first one; any other program opens
 * AudioSelectionActivity. The BitmapLoader made in onCreate is shared with every adapter and
 * destroyed in onDestroy.
 */
package com.evdavo.android.core.app.fragment.np;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.gregmarut.android.commons.task.progress.DialogProgressHandler;
import com.gregmarut.android.commons.ui.BitmapLoader;
import com.gregmarut.resty.exception.WebServiceException;
import com.evdavo.android.core.R;
import com.evdavo.android.core.app.activity.AudioSelectionActivity;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.model.data.FavoriteProgramsData;
import com.evdavo.android.core.service.exception.ShowsNotSetException;
import com.evdavo.android.core.service.repository.ApplicationRepository;
import com.evdavo.android.core.task.DownloadProgramsTask;
import com.evdavo.android.core.ui.ProgramGridAdapter;
import com.evdavo.android.core.util.AlertDialogUtil;
import com.evdavo.android.core.util.AudioLauncherUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class FavoritesGridFragment extends BaseNPFragment {

    private GridView gridView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;
    private BitmapLoader bitmapLoader;
    private ApplicationRepository applicationRepository;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made in onCreate rather than onCreateView, so one loader serves every adapter built in
        // onSuccess across view recreations.
        bitmapLoader = new BitmapLoader();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_grid_layout, container, false);

        applicationRepository = new ApplicationRepository(getActivity().getApplicationContext());

        refreshLayout = rootView.findViewById(R.id.refreshNowPlaying);
        gridView = rootView.findViewById(R.id.nowPlayingGrid);

        //sets the empty view of the grid
        emptyView = rootView.findViewById(R.id.empty);
        // Sets the no-favorites text up front; onSuccess sets it again when a download comes back
        // with no programs.
        emptyView.setText(R.string.msg_no_favorites);

        // A swipe reloads without the progress dialog, since the refresh layout shows its own
        // spinner.
        refreshLayout.setOnRefreshListener(() -> downloadFavoritePrograms(false));

        gridView.setOnItemClickListener((parent, view, position, id) -> {
            Program selectedItem = (Program) parent.getItemAtPosition(position);
            onProgramSelected(selectedItem);
        });

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so coming back to this screen re-reads the saved IDs and picks up
        // favorites changed on other screens, with a blocking dialog.
        downloadFavoritePrograms(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bitmapLoader.destroy();
    }

    @Override
    protected int getTitleResource() {
        return R.string.ttl_favorites;
    }

    @NonNull
    @Override
    public Set<MenuItemType> getSupportedMenuItems() {
        return Collections.emptySet();
    }

    protected void onProgramSelected(@NonNull Program selectedProgram) {
        runWithActivity(activity -> {
            // A now-playing program loads its shows behind a dialog and plays the first; when
            // getFirstShow finds none it throws ShowsNotSetException and an error dialog is shown
            // instead.
            if(selectedProgram.getEntity().isNowPlaying()) {
                selectedProgram.fetchShowsWithDialog(() -> {
                    try {
                        AudioLauncherUtil.playShowAndLaunchProgramActivity(selectedProgram, selectedProgram.getFirstShow(), activity);
                    } catch (ShowsNotSetException e) {
                        AlertDialogUtil.showErrorDialog(activity, getString(R.string.error_could_not_play_audio));
                    }
                }, getContext());
            } else {
                //clear the activity stack and launch the audio selection screen
                Intent intent = new Intent(getActivity(), AudioSelectionActivity.class);
                intent.putExtra("extra_display_live_shows", false);
                intent.putExtra("extra_program_entity", selectedProgram.getProgramEntity());
                // CLEAR_TOP finishes any activities above an existing AudioSelectionActivity in
                // the task instead of stacking a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        });
    }

    @NonNull
    private Integer[] loadFavoriteProgramIDs() {
        FavoriteProgramsData favoritePrograms = applicationRepository.getFavoritePrograms();
        if(favoritePrograms != null) {
            Set<Integer> programIDs = favoritePrograms.getProgramIDs();
            return programIDs.toArray(new Integer[programIDs.size()]);
        } else {
            return new Integer[0];
        }
    }

    private void downloadFavoritePrograms(boolean showProgress) {
        // A new task is made for each call, since an AsyncTask can execute only once; overlapping
        // refreshes each run their own task.
        DownloadProgramsTask downloadProgramsTask = new DownloadProgramsTaskHandler();

        if(showProgress) {
            downloadProgramsTask.addProgressHandler(new DialogProgressHandler(getActivity()));
            downloadProgramsTask.setDefaultMessage(getResources().getString(R.string.msg_downloading_content));
        }

        // The thread pool executor lets this download run alongside other AsyncTasks instead of
        // queueing behind them on the default serial executor.
        downloadProgramsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, loadFavoriteProgramIDs());
    }

    private class DownloadProgramsTaskHandler extends DownloadProgramsTask {

        @Override
        protected void onSuccess(ProgramEntity[] result) {
            //regardless of whether the result is valid we need to stop showing the blocking progress bar
            refreshLayout.setRefreshing(false);

            // A null result leaves the grid as it was, while an empty array switches to the empty
            // message.
            if(result != null) {
                List<Program> programs = new ArrayList<>();
                for(ProgramEntity entity : result) {
                    programs.add(new Program(entity));
                }

                // Filling the grid needs a context for the adapter, so it is skipped through
                // runWithContext if the fragment has been detached by the time the download
                // returns.
                if(programs.isEmpty()) {
                    //if we have no programs then we need to instruct the user how to add some
                    emptyView.setVisibility(View.VISIBLE);
                    emptyView.setText(R.string.msg_no_favorites);
                    gridView.setVisibility(View.GONE);
                } else {
                    //handle rendering of the grid
                    runWithContext(context -> {
                        //create the grid adapter and set it as the adapter view
                        ProgramGridAdapter adapter = new ProgramGridAdapter(context, programs, bitmapLoader);
                        gridView.setAdapter(adapter);

                        //update the visibility if necessary
                        emptyView.setVisibility(View.GONE);
                        gridView.setVisibility(View.VISIBLE);
                    });
                }
            }
        }

        @Override
        protected void onFail(WebServiceException exception) {
            // On failure only the swipe spinner is stopped; the grid keeps whatever it showed
            // before.
            refreshLayout.setRefreshing(false);
        }
    }
}
