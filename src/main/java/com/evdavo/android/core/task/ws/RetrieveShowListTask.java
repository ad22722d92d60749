package com.evdavo.android.core.task.ws;

import com.evdavo.android.core.model.api.ShowEntity;
import com.evdavo.android.core.service.rest.ProxyFactory;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * Downloads the shows of the program with the given ID.
 */
public class RetrieveShowListTask extends WebServiceTask<Integer, ShowEntity[]> {

    @Override
    protected ShowEntity[] callWebservice(Integer programID) throws WebServiceException {
        return ProxyFactory.getInstance().getProgramProxy().getShows(programID);
    }
}
