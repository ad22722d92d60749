/*
 * Fetches the podcasts of one program as an array through ProgramProxy. Subclasses override the
 * onSuccess and onFail hooks to use the result.
 */
package com.evdavo.android.core.task.ws;

import com.evdavo.android.core.model.api.PodcastEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Downloads the podcasts of the program with the given ID.
 */
public class RetrievePodcastListTask extends WebServiceTask<Integer, PodcastEntity[]> {

    @Override
    protected PodcastEntity[] callWebservice(Integer programID) throws WebServiceException {
        // programID is unboxed to an int here, so the task must be run with an ID.
        return ProxyFactory.getInstance().getProgramProxy().getPodcasts(programID);
    }
}
