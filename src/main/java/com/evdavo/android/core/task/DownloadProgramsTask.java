package com.evdavo.android.core.task;

import com.evdavo.android.core.model.api.ProgramEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.evdavo.android.core.task.ws.WebServiceTask;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Downloads the programs whose IDs are given as one array (which may be empty).
 */
public class DownloadProgramsTask extends WebServiceTask<Integer[], ProgramEntity[]> {

    @Override
    protected ProgramEntity[] callWebservice(Integer[] programIDs) throws WebServiceException {
        return ProxyFactory.getInstance().getProgramProxy().getPrograms(programIDs);
    }
}
