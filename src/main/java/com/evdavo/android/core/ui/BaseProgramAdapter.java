package com.evdavo.android.core.ui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdavo.android.core.R;
import com.evdavo.android.core.model.NowPlayingProgram;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.data.FavoriteProgramsData;
import com.evdavo.android.core.service.repository.ApplicationRepository;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Shows programs with name, on-air title (for now playing programs), picture and a mark on the
 * favorites, filtered by name. Pictures come through Program.fetchPicture and its cache, so the
 * fragments' BitmapLoader handed to the subclasses is not needed here.
 */
public abstract class BaseProgramAdapter<T extends Program> extends FilterableAdapter<T> {

    private final ApplicationRepository applicationRepository;
    private Set<Integer> favoriteProgramIDs;

    public BaseProgramAdapter(Context context, List<T> programs, int layoutId) {
        super(context, programs, layoutId);
        applicationRepository = new ApplicationRepository(context);
        reloadFavoriteProgramIDs();
    }

    /**
     * Rereads the saved favorites, for example after one was toggled.
     */
    public void reloadFavoriteProgramIDs() {
        final FavoriteProgramsData favoritePrograms = applicationRepository.getFavoritePrograms();
        favoriteProgramIDs = favoritePrograms != null ? favoritePrograms.getProgramIDs() : Collections.emptySet();
    }

    @Override
    protected String getText(T program) {
        return program.getName();
    }

    @Override
    protected void bindView(T program, View view) {
        ((TextView) view.findViewById(R.id.programName)).setText(program.getName());

        final String title = program instanceof NowPlayingProgram ? ((NowPlayingProgram) program).getNowPlayingProgramEntity().getTitle() : null;
        final TextView titleView = view.findViewById(R.id.stationAndLocationName);
        titleView.setText(title);
        titleView.setVisibility(title != null ? View.VISIBLE : View.GONE);

        view.findViewById(R.id.favoriteMark).setVisibility(favoriteProgramIDs.contains(program.getProgramID()) ? View.VISIBLE : View.INVISIBLE);

        final ImageView pictureView = view.findViewById(R.id.programPicture);
        pictureView.setTag(program);
        pictureView.setImageDrawable(null);
        program.fetchPicture(context, drawable -> {
            // A recycled row may show another program by the time the picture arrives.
            if (pictureView.getTag() == program) {
                pictureView.setImageDrawable(drawable);
            }
        });
    }
}
