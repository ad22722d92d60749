/*
 * Wraps one private SharedPreferences file, read and written key by key. Each getter supplies its
 * own default, so a missing key reads as first launch, tour audio on, LIST layout, zero launches
 * and an unanswered rate prompt. Setters use apply, which writes in the background, while the UUID
 * is saved with commit. EvdaVo increments the launch count at each application start.
 */
package com.evdavo.android.core.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.evdavo.android.core.Constants;

import java.util.UUID;

/**
 * The user's settings and the app's own flags, kept in SharedPreferences.
 */
public class Preferences {

    private static final String NAME = "preferences";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_TOUR_SELECT_AUDIO = "tour_select_audio";
    private static final String KEY_PREFERRED_LAYOUT = "preferred_layout";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_RATE_PROMPT_ANSWERED = "rate_prompt_answered";

    private final SharedPreferences preferences;

    public Preferences(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        return preferences.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        preferences.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    public boolean isTourSelectAudioEnabled() {
        return preferences.getBoolean(KEY_TOUR_SELECT_AUDIO, true);
    }

    public void setTourSelectAudioEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_TOUR_SELECT_AUDIO, enabled).apply();
    }

    /**
     * LIST until the user picks another layout.
     */
    public PreferredLayout getPreferredLayout() {
        // valueOf throws IllegalArgumentException if the stored string is not the name of a
        // PreferredLayout constant.
        return PreferredLayout.valueOf(preferences.getString(KEY_PREFERRED_LAYOUT, PreferredLayout.LIST.name()));
    }

    public void setPreferredLayout(PreferredLayout preferredLayout) {
        preferences.edit().putString(KEY_PREFERRED_LAYOUT, preferredLayout.name()).apply();
    }

    /**
     * A random hex string of UUID_LENGTH characters, made on the first call and kept after that.
     */
    public String getUUID() {
        // Locks on the class rather than the instance because callers create a new Preferences
        // each time; two first calls therefore cannot both generate and store different ids.
        synchronized (Preferences.class) {
            String uuid = preferences.getString(KEY_UUID, null);
            if (uuid == null) {
                final StringBuilder builder = new StringBuilder();
                // Each UUID gives 32 hex characters once its dashes are removed, so UUIDs are
                // appended until there are enough. For example, a length of 40 takes two UUIDs (64
                // characters), trimmed to 40.
                while (builder.length() < Constants.UUID_LENGTH) {
                    builder.append(UUID.randomUUID().toString().replace("-", ""));
                }
                uuid = builder.substring(0, Constants.UUID_LENGTH);
                // commit writes synchronously, so the id is on disk before the lock is released
                // and the value returned.
                preferences.edit().putString(KEY_UUID, uuid).commit();
            }
            return uuid;
        }
    }

    public int getLaunchCount() {
        return preferences.getInt(KEY_LAUNCH_COUNT, 0);
    }

    public void incrementLaunchCount() {
        // Reads the stored count and writes one more, so the first launch turns the default 0 into
        // 1.
        preferences.edit().putInt(KEY_LAUNCH_COUNT, getLaunchCount() + 1).apply();
    }

    public boolean isRatePromptAnswered() {
        return preferences.getBoolean(KEY_RATE_PROMPT_ANSWERED, false);
    }

    public void setRatePromptAnswered(boolean answered) {
        preferences.edit().putBoolean(KEY_RATE_PROMPT_ANSWERED, answered).apply();
    }
}
