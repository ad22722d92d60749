package com.evdavo.android.core.task;

import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.ShowEntity;
import com.evdavo.android.core.task.ws.RetrieveShowListTask;

/**
 * Downloads a program's shows and sets them on the program before the listeners hear of them.
 */
public class RetrieveShowListTaskHandler extends RetrieveShowListTask {

    private final Program program;

    public RetrieveShowListTaskHandler(Program program) {
        this.program = program;
    }

    @Override
    protected void onSuccess(ShowEntity[] showEntities) {
        program.setShowEntities(showEntities);
    }
}
