package com.evdavo.android.core.service.nowplaying;

import com.evdavo.android.core.model.NowPlaying;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.NowPlayingEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

import java.util.List;

/**
 * The programs on air now, shared app-wide, with steps to the next and previous program.
 */
public class NowPlayingProgramService extends NowPlayingService {

    private static NowPlayingProgramService instance;

    private NowPlayingProgramService() {
    }

    public static synchronized NowPlayingProgramService getInstance() {
        if (instance == null) {
            instance = new NowPlayingProgramService();
        }
        return instance;
    }

    @Override
    public NowPlayingEntity call() throws WebServiceException {
        return ProxyFactory.getInstance().getProgramProxy().getNowPlaying();
    }

    /**
     * The program after the given one in the current list; null at the end, when the program is
     * not in the list or when there is no list yet. Safe from any thread.
     */
    public Program getNextProgram(Program program) {
        return getNeighbour(program, 1);
    }

    /**
     * The program before the given one, with the same rules as getNextProgram.
     */
    public Program getPreviousProgram(Program program) {
        return getNeighbour(program, -1);
    }

    private synchronized Program getNeighbour(Program program, int step) {
        // The list is only replaced, never changed, so one read of the field is enough.
        final NowPlaying current = nowPlaying;
        if (current == null) {
            return null;
        }
        final List<? extends Program> programs = current.getPrograms();
        final int index = programs.indexOf(program);
        final int neighbour = index + step;
        return index >= 0 && neighbour >= 0 && neighbour < programs.size() ? programs.get(neighbour) : null;
    }
}
