/*
 * Stand-in for the android-commons task chain (the library is not served).
 */
package com.gregmarut.android.commons.task.chain;

import android.os.AsyncTask;

import com.gregmarut.android.commons.task.CallBackTask;
import com.gregmarut.android.commons.task.TaskCallBackAdapter;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs the tasks added to it one after another, each with no params. pause holds the chain after
 * the running task, start goes on, cancel stops it and reports taskChainCanceled, and the end of
 * the last task reports taskChainCompleted.
 */
public class TaskChain {

    private final TaskChainListener listener;
    private final Queue<CallBackTask<?, ?, ?>> tasks = new LinkedList<>();
    private CallBackTask<?, ?, ?> runningTask;
    private boolean paused;

    public TaskChain(TaskChainListener listener) {
        this.listener = listener;
    }

    public void addTask(CallBackTask<?, ?, ?> task) {
        tasks.add(task);
    }

    public void start() {
        paused = false;
        runNext();
    }

    public void pause() {
        paused = true;
    }

    public void cancel() {
        tasks.clear();
        if (runningTask != null) {
            runningTask.cancel(true);
            runningTask = null;
        }
        listener.taskChainCanceled();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void runNext() {
        if (paused || runningTask != null) {
            return;
        }
        final CallBackTask task = tasks.poll();
        if (task == null) {
            listener.taskChainCompleted();
            return;
        }
        runningTask = task;
        task.addTaskCallBackListener(new TaskCallBackAdapter() {
            @Override
            public void onPostExecute(Object result) {
                if (runningTask == task) {
                    runningTask = null;
                    runNext();
                }
            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
