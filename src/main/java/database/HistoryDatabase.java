/*
 * Singleton SQLite helper owning four tables: exercises, custom workouts, their per-exercise
 * steps, and history. The reads look up one workout or exercise by id, one workout step joined
 * with its exercise, or all history rows for a date string. Each read copies columns into plain
 * model objects in projection order and closes its cursor in a finally block. No method here
 * inserts rows; the public table and column names let other code insert directly through the
 * writable database.
 */
package database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import model.CustomExercise;
import model.Exercise;
import model.HistoryEntry;

/**
 * App database: exercises, custom workouts with their steps, and workout history.
 */
public class HistoryDatabase extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "exercise_for_kids.db";
    public static final int DATABASE_VERSION = 1;

    // exercises table
    public static final String TABLE_EXERCISES = "exercises";
    /**
     * id serves as the primary key column name in the exercises, custom workouts and history
     * tables.
     */
    public static final String COL_ID = "id";
    public static final String COL_NAME = "name";
    public static final String COL_DESCRIPTION = "description";
    public static final String COL_IMAGE = "image";
    public static final String COL_TYPE = "type";

    // custom workouts table; exercise_ids is a JSON array of ints, e.g. "[3,1]"
    public static final String TABLE_CUSTOM_WORKOUTS = "custom_workouts";
    public static final String COL_TITLE = "title";
    /**
     * Stored as raw text, and getCustomExercise hands it back unparsed.
     */
    public static final String COL_EXERCISE_IDS = "exercise_ids";

    // custom workout steps table: one row per exercise in a workout
    public static final String TABLE_CUSTOM_STEPS = "custom_workout_steps";
    public static final String COL_EXERCISE_ID = "exercise_id";
    public static final String COL_WORKOUT_ID = "workout_id";
    /**
     * Created as TEXT, so a duration such as "30" reads back as a string into Exercise.duration.
     */
    public static final String COL_DURATION = "duration";

    // history table; date is dd/MM/yyyy
    public static final String TABLE_HISTORY = "history";
    public static final String COL_DATE = "date";

    /**
     * Shared by every getInstance caller in the process. getInstance is synchronized so two
     * threads cannot each build one, and it keeps the application context rather than an activity.
     */
    private static HistoryDatabase instance;

    public static synchronized HistoryDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new HistoryDatabase(context.getApplicationContext());
        }
        return instance;
    }

    private HistoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_EXERCISES + " ("
                + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_NAME + " TEXT, "
                + COL_DESCRIPTION + " TEXT, "
                + COL_IMAGE + " TEXT, "
                + COL_TYPE + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_CUSTOM_WORKOUTS + " ("
                + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_TITLE + " TEXT, "
                + COL_EXERCISE_IDS + " TEXT)");
        // This table has no key or uniqueness rule. When several rows share an exercise and
        // workout id, getCustomExerciseStep reads only the first one the query returns.
        db.execSQL("CREATE TABLE " + TABLE_CUSTOM_STEPS + " ("
                + COL_EXERCISE_ID + " INTEGER, "
                + COL_WORKOUT_ID + " INTEGER, "
                + COL_DURATION + " TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_HISTORY + " ("
                + COL_ID + " INTEGER PRIMARY KEY, "
                + COL_DATE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Raising DATABASE_VERSION drops every table with its data and recreates the empty schema.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_EXERCISES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_WORKOUTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CUSTOM_STEPS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_HISTORY);
        onCreate(db);
    }

    /**
     * Returns the custom workout with this id, or null if there is none.
     */
    public CustomExercise getCustomExercise(int id) {
        // The id is bound as a string argument, and SQLite's INTEGER column affinity makes the
        // comparison numeric.
        Cursor cursor = getReadableDatabase().query(TABLE_CUSTOM_WORKOUTS,
                new String[]{COL_TITLE, COL_EXERCISE_IDS},
                COL_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            // moveToFirst is false for an empty result, which gives the null case.
            if (!cursor.moveToFirst()) {
                return null;
            }
            CustomExercise workout = new CustomExercise();
            workout.title = cursor.getString(0);
            // Columns are read by their position in the projection: 0 is the title and 1 the
            // exercise ids.
            workout.exerciseIds = cursor.getString(1);
            return workout;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the exercise with this id, or null if there is none. duration stays null.
     */
    public Exercise getExercise(int id) {
        Cursor cursor = getReadableDatabase().query(TABLE_EXERCISES,
                new String[]{COL_NAME, COL_DESCRIPTION, COL_IMAGE, COL_TYPE},
                COL_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Exercise exercise = new Exercise();
            exercise.name = cursor.getString(0);
            exercise.description = cursor.getString(1);
            exercise.image = cursor.getString(2);
            exercise.type = cursor.getString(3);
            return exercise;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns one step of a custom workout: the workout's duration for that exercise, with the
     * exercise's own fields joined in (null if the exercise row is missing). Returns null if the
     * workout has no such step.
     */
    public Exercise getCustomExerciseStep(int exerciseId, int workoutId) {
        // The two ids are bound in the order exerciseId then workoutId, matching the two
        // placeholders.
        Cursor cursor = getReadableDatabase().rawQuery("SELECT s." + COL_DURATION
                        + ", e." + COL_NAME + ", e." + COL_DESCRIPTION
                        + ", e." + COL_IMAGE + ", e." + COL_TYPE
                        + " FROM " + TABLE_CUSTOM_STEPS + " s LEFT JOIN " + TABLE_EXERCISES
                        + " e ON e." + COL_ID + " = s." + COL_EXERCISE_ID
                        + " WHERE s." + COL_EXERCISE_ID + " = ? AND s." + COL_WORKOUT_ID + " = ?",
                new String[]{String.valueOf(exerciseId), String.valueOf(workoutId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Exercise step = new Exercise();
            step.duration = cursor.getString(0);
            step.name = cursor.getString(1);
            step.description = cursor.getString(2);
            step.image = cursor.getString(3);
            step.type = cursor.getString(4);
            return step;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns every history entry for a dd/MM/yyyy date; empty if there are none.
     */
    public List<HistoryEntry> getHistoryByDate(String date) {
        List<HistoryEntry> entries = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE_HISTORY,
                new String[]{COL_ID, COL_DATE},
                COL_DATE + " = ?", new String[]{date}, null, null, COL_ID);
        try {
            // moveToNext from the initial position before the first row visits every row, and
            // visits none for an empty result.
            while (cursor.moveToNext()) {
                HistoryEntry entry = new HistoryEntry();
                entry.id = cursor.getInt(0);
                entry.date = cursor.getString(1);
                entries.add(entry);
            }
        } finally {
            cursor.close();
        }
        return entries;
    }
}
