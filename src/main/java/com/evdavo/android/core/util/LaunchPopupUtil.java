package com.evdavo.android.core.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.evdavo.android.core.R;
import com.evdavo.android.core.app.Preferences;

/**
 * The "rate this app" prompt. It is due from the third launch on until the user answers it.
 */
public class LaunchPopupUtil {

    static final int LAUNCHES_BEFORE_RATE_PROMPT = 3;

    public static boolean shouldShowRateDialog(Preferences preferences) {
        return !preferences.isRatePromptAnswered() && preferences.getLaunchCount() >= LAUNCHES_BEFORE_RATE_PROMPT;
    }

    /**
     * Both buttons answer the prompt; "Rate" also opens the app's store page. Backing out of the
     * dialog leaves it due for the next start.
     */
    public static void showRateDialog(Activity activity, Preferences preferences) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rate_ttl)
                .setMessage(R.string.rate_msg)
                .setPositiveButton(R.string.rate_btn_rate, (dialog, which) -> {
                    preferences.setRatePromptAnswered(true);
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                })
                .setNegativeButton(R.string.rate_btn_no, (dialog, which) -> preferences.setRatePromptAnswered(true))
                .show();
    }
}
