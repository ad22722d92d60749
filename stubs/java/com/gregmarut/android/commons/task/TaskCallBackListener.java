/*
 * Stand-in for the android-commons task call-back interface (the library is not served).
 */
package com.gregmarut.android.commons.task;

/**
 * Hears the end of a CallBackTask, on the main thread.
 */
public interface TaskCallBackListener<R> {

    void onPostExecute(R result);

    void onCancelled(R result);
}
