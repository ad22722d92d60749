package com.evdavo.android.core.app;

import android.content.Context;
import android.content.Intent;

/**
 * Broadcasts within this app, such as the exit action every screen and the audio service obey.
 */
public class BroadcastUtil {

    public static String getExitIntentAction(Context context) {
        return context.getPackageName() + ".action.EXIT";
    }

    /**
     * Sends the action to this app's receivers only.
     */
    public static void sendBroadcast(String action, Context context) {
        context.sendBroadcast(createBroadcastIntent(action).setPackage(context.getPackageName()));
    }

    public static Intent createBroadcastIntent(String action) {
        return new Intent(action);
    }
}
