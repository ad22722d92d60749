package com.evdavo.android.core.task.ws;

import com.gregmarut.android.commons.task.CallBackTask;
import com.gregmarut.resty.exception.WebServiceException;

/**
 * A task that makes one web-service call off the main thread. When it ends, onSuccess or onFail
 * runs first, then the call-back listeners hear the result, which is null after a failure.
 */
public abstract class WebServiceTask<Params, Result> extends CallBackTask<Params, Void, Result> {

    private WebServiceException exception;

    /**
     * Gets the first param, or null when the task runs with none.
     */
    protected abstract Result callWebservice(Params params) throws WebServiceException;

    protected void onSuccess(Result result) {
    }

    protected void onFail(WebServiceException exception) {
    }

    @SafeVarargs
    @Override
    protected final Result doInBackground(Params... params) {
        try {
            return callWebservice(params == null || params.length == 0 ? null : params[0]);
        } catch (WebServiceException e) {
            exception = e;
            return null;
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (exception == null) {
            onSuccess(result);
        } else {
            onFail(exception);
        }
        super.onPostExecute(result);
    }
}
