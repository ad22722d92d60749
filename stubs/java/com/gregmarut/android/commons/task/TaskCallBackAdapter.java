/*
 * Stand-in for the android-commons call-back adapter (the library is not served).
 */
package com.gregmarut.android.commons.task;

/**
 * A TaskCallBackListener whose methods do nothing, for overriding only what is needed.
 */
public abstract class TaskCallBackAdapter<R> implements TaskCallBackListener<R> {

    @Override
    public void onPostExecute(R result) {
    }

    @Override
    public void onCancelled(R result) {
    }
}
