package com.evdavo.android.core.task.ws;

import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.service.rest.ProgramProxy;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Downloads the program with the given ID and its shows, and gives the program with its shows set.
 */
public class RetrieveProgramWithShowsTask extends WebServiceTask<Integer, Program> {

    @Override
    protected Program callWebservice(Integer programID) throws WebServiceException {
        final ProgramProxy programProxy = ProxyFactory.getInstance().getProgramProxy();
        return new Program(programProxy.getProgram(programID), programProxy.getShows(programID));
    }
}
