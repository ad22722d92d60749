package com.evdavo.android.core.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Base fragment with helpers that run code only while a context or activity is available.
 */
public class TSLFragment extends Fragment {

    /**
     * Returns false, and the runnable never runs, when the fragment has no activity. A true result
     * only means the runnable was handed to the activity. It runs at once if the caller is already
     * on the UI thread, and is posted otherwise.
     */
    protected boolean runOnUiThread(@NonNull Runnable runnable) {
       return runWithActivity(activity -> activity.runOnUiThread(runnable));
    }

    @UiThread
    protected boolean runWithContext(@NonNull ContextRunnable contextRunnable) {
        // getContext() returns null once the fragment is detached.
        Context context = getContext();
        if(context != null) {
            contextRunnable.run(context);
            return true;
        } else {
            Log.d(getClass().getSimpleName(), "runWithContext() - context is null");
            return false;
        }
    }

    @UiThread
    protected boolean runWithActivity(@NonNull ActivityRunnable activityRunnable) {
        FragmentActivity activity = getActivity();
        if(activity != null) {
            activityRunnable.run(activity);
            return true;
        } else {
            Log.d(getClass().getSimpleName(), "runWithActivity() - activity is null");
            return false;
        }
    }

    /**
     * runs a piece of code with the valid Context.
     */
    public interface ContextRunnable {
        @UiThread
        void run(@NonNull Context context);
    }

    /**
     * runs a piece of code with the valid Activity.
     */
    public interface ActivityRunnable {
        @UiThread
        void run(@NonNull Activity activity);
    }
}
