/*
 * Static getters and setters over one private preferences file for the player's speech and sound
 * switches and its ready and rest countdown lengths. Nothing is cached: each call opens the file
 * by name, so the next read sees a value written by a setter or written directly under a public
 * key.
 */
package com.talvovio.exerciseforkids;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Player settings kept in shared preferences.
 */
public class AppPreferences {

    public static final String PREFS_NAME = "exercise_for_kids_prefs";

    public static final String KEY_SPEECH = "speech_enabled";
    public static final String KEY_SOUND = "sound_enabled";
    public static final String KEY_READY_TIME = "ready_time";
    public static final String KEY_REST_TIME = "rest_time";

    public static final int DEFAULT_READY_TIME = 10;
    public static final int DEFAULT_REST_TIME = 20;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Speech and sound both default to on when never set.
     */
    public static boolean isSpeechEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SPEECH, true);
    }

    public static void setSpeechEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SPEECH, enabled).apply();
    }

    public static boolean isSoundEnabled(Context context) {
        return prefs(context).getBoolean(KEY_SOUND, true);
    }

    public static void setSoundEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    // seconds of countdown before the first step
    public static int getReadyTime(Context context) {
        // Defaults are whole seconds, 10 before the first step and 20 between steps, used until an
        // int is stored under the key.
        return prefs(context).getInt(KEY_READY_TIME, DEFAULT_READY_TIME);
    }

    // seconds of rest between steps
    public static int getRestTime(Context context) {
        return prefs(context).getInt(KEY_REST_TIME, DEFAULT_REST_TIME);
    }
}
