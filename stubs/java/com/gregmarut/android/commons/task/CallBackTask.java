/*
 * Stand-in for the android-commons task base (the library is not served): an AsyncTask that
 * tells its call-back listeners how it ended and shows its progress handlers while it runs.
 */
package com.gregmarut.android.commons.task;

import android.os.AsyncTask;

import com.gregmarut.android.commons.task.progress.ProgressHandler;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CallBackTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final List<TaskCallBackListener<Result>> taskCallBackListeners = new CopyOnWriteArrayList<>();
    private final List<ProgressHandler> progressHandlers = new CopyOnWriteArrayList<>();
    private String defaultMessage;

    public void addTaskCallBackListener(TaskCallBackListener<Result> listener) {
        taskCallBackListeners.add(listener);
    }

    public void removeTaskCallBackListener(TaskCallBackListener<Result> listener) {
        taskCallBackListeners.remove(listener);
    }

    public void addProgressHandler(ProgressHandler progressHandler) {
        progressHandlers.add(progressHandler);
    }

    public void setDefaultMessage(String defaultMessage) {
        this.defaultMessage = defaultMessage;
    }

    @Override
    protected void onPreExecute() {
        for (ProgressHandler progressHandler : progressHandlers) {
            progressHandler.onStart(defaultMessage);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        finishProgress();
        for (TaskCallBackListener<Result> listener : taskCallBackListeners) {
            listener.onPostExecute(result);
        }
    }

    @Override
    protected void onCancelled(Result result) {
        super.onCancelled(result);
        finishProgress();
        for (TaskCallBackListener<Result> listener : taskCallBackListeners) {
            listener.onCancelled(result);
        }
    }

    private void finishProgress() {
        for (ProgressHandler progressHandler : progressHandlers) {
            progressHandler.onFinish();
        }
    }
}
