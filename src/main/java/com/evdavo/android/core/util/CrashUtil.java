package com.evdavo.android.core.util;

import android.app.Activity;
import android.widget.Toast;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Reports exceptions to Crashlytics. crashActivityGracefully also shows a toast and finishes the
 * activity instead of letting the app crash.
 */
public class CrashUtil {

    public static final String CRASH_MESSAGE = "Oops. Something went wrong.";

    private CrashUtil() {

    }

    public static void sendLogs(final Exception exception) {
        //log the crash to firebase crashlytics
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    public static void crashActivityGracefully(final Exception exception, final Activity activity) {
        //log the crash to firebase crashlytics
        sendLogs(exception);

        //inform the user via toast that something went wrong
        Toast.makeText(activity, CRASH_MESSAGE, Toast.LENGTH_SHORT).show();

        //close the activity
        activity.finish();
    }
}
