/*
 * Sends analytics events to Firebase Analytics: each public method names one event and packs its
 * parameters into a Bundle. Program events share the program_id and program_name built by
 * programParams, and every event goes out through logEvent.
 */
package com.evdavo.android.core.util;

import android.content.Context;
import android.os.Bundle;

import com.evdavo.android.core.model.Program;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Logs the app's analytics events.
 */
public class FirebaseUtil {

    public static void eventPlayShow(Context context, Program program) {
        logEvent(context, "play_show", programParams(program));
    }

    public static void eventShareProgram(Context context, Program program) {
        logEvent(context, "share_program", programParams(program));
    }

    public static void eventSleepTimer(Context context, int minutes) {
        final Bundle params = new Bundle();
        params.putInt("minutes", minutes);
        logEvent(context, "sleep_timer", params);
    }

    public static void eventListenLine(Context context, Program program, String listenNumber) {
        // Starts from the program fields, so the listen line event carries program_id and
        // program_name as well as the number.
        final Bundle params = programParams(program);
        params.putString("listen_number", listenNumber);
        logEvent(context, "listen_line", params);
    }

    private static Bundle programParams(Program program) {
        final Bundle params = new Bundle();
        params.putInt("program_id", program.getProgramID());
        params.putString("program_name", program.getName());
        return params;
    }

    private static void logEvent(Context context, String name, Bundle params) {
        // Fetches the FirebaseAnalytics instance for the context on each call instead of keeping
        // one.
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
