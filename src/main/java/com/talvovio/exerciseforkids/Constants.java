package com.talvovio.exerciseforkids;

/**
 * Shared constants.
 */
public class Constants {

    // intent extra: id of the custom workout to play
    public static final String CUSTOM_EXERCISE_ID = "custom_exercise_id";

    public static final String DATE_FORMAT = "dd/MM/yyyy";

    // exercise image file names are relative to the app's assets
    public static final String IMAGE_PATH = "file:///android_asset/";

    // ms before the ready greeting is spoken
    public static final long READY_SPEAK_DELAY = 1000;

    // exercise type counted in repetitions; any other type is timed
    public static final String TYPE_REPS = "reps";
}
