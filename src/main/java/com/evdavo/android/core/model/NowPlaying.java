package com.evdavo.android.core.model;

import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.model.api.NowPlayingProgramEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The now-playing list as programs, in the server's order until sorted.
 */
public class NowPlaying {

    private final NowPlayingEntity nowPlayingEntity;
    private final List<NowPlayingProgram> programs = new ArrayList<>();

    public NowPlaying(NowPlayingEntity nowPlayingEntity) {
        this.nowPlayingEntity = nowPlayingEntity;
        for (final NowPlayingProgramEntity entity : nowPlayingEntity.getPrograms()) {
            programs.add(new NowPlayingProgram(entity));
        }
    }

    public NowPlayingEntity getNowPlayingEntity() {
        return nowPlayingEntity;
    }

    public List<NowPlayingProgram> getPrograms() {
        return programs;
    }

    /**
     * Puts the favourite programs first. Within each group the server's order is kept, so sorting
     * again gives the same list. A null set means no favourites.
     */
    public void sort(final Set<Integer> favoriteProgramIDs) {
        final List<NowPlayingProgramEntity> order = nowPlayingEntity.getPrograms();
        Collections.sort(programs, (a, b) -> {
            final int byFavorite = Boolean.compare(!isFavorite(a, favoriteProgramIDs), !isFavorite(b, favoriteProgramIDs));
            return byFavorite != 0 ? byFavorite
                    : order.indexOf(a.getNowPlayingProgramEntity()) - order.indexOf(b.getNowPlayingProgramEntity());
        });
    }

    private static boolean isFavorite(Program program, Set<Integer> favoriteProgramIDs) {
        return favoriteProgramIDs != null && favoriteProgramIDs.contains(program.getProgramID());
    }
}
