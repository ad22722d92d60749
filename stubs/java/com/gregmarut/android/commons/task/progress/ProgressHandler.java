/*
 * Stand-in for the android-commons progress handler (the library is not served).
 */
package com.gregmarut.android.commons.task.progress;

/**
 * Shows a task's progress: onStart before it runs, onFinish once it has ended or been cancelled.
 */
public interface ProgressHandler {

    void onStart(String message);

    void onFinish();
}
