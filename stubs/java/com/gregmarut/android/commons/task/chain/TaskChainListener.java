/*
 * Stand-in for the android-commons task chain listener (the library is not served).
 */
package com.gregmarut.android.commons.task.chain;

public interface TaskChainListener {

    void taskChainCompleted();

    void taskChainCanceled();
}
