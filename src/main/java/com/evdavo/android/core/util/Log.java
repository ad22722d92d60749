/*
 * Routes the app's debug, error and warning logs to android.util.Log, but only when the
 * ENABLE_LOGGING constant is on, so a build with it off writes nothing.
 */
package com.evdavo.android.core.util;

import com.evdavo.android.core.Constants;

/**
 * Wraps android.util.Log. Nothing is written unless Constants.ENABLE_LOGGING is set. A null
 * message is logged as "null".
 */
public class Log {

    public static void d(String tag, String msg) {
        if (Constants.ENABLE_LOGGING) {
            // String.valueOf gives "null" for a null message, so the message passed on is never
            // null.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (Constants.ENABLE_LOGGING) {
            android.util.Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (Constants.ENABLE_LOGGING) {
            android.util.Log.e(tag, String.valueOf(msg), tr);
        }
    }

    public static void w(String tag, String msg, Throwable tr) {
        if (Constants.ENABLE_LOGGING) {
            android.util.Log.w(tag, String.valueOf(msg), tr);
        }
    }
}
