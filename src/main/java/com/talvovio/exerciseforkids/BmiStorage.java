/*
 * Static accessors for the BMI screen's stored inputs and result, all kept in the private
 * bmi_prefs file. The unit flags are separate booleans and do not change what the number accessors
 * store. Each getter supplies its own default when its key is absent.
 */
package com.talvovio.exerciseforkids;

import android.content.Context;
import android.content.SharedPreferences;

// Weight (kg), height (m), BMI and unit choices kept in one preferences file.
public class BmiStorage {

    private static final String PREFS = "bmi_prefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static float getWeight(Context context) {
        // Key strings are repeated in each getter and setter pair, so both sides must change
        // together. The default weight is 50 kg.
        return prefs(context).getFloat("weight", 50f);
    }

    public static void setWeight(Context context, float kg) {
        prefs(context).edit().putFloat("weight", kg).apply();
    }

    public static float getHeight(Context context) {
        return prefs(context).getFloat("height", 1.5f);
    }

    public static void setHeight(Context context, float meters) {
        prefs(context).edit().putFloat("height", meters).apply();
    }

    public static float getBmi(Context context) {
        // Returns 0 until a BMI has been stored.
        return prefs(context).getFloat("bmi", 0f);
    }

    public static void setBmi(Context context, float bmi) {
        prefs(context).edit().putFloat("bmi", bmi).apply();
    }

    /**
     * The default units are kilograms for weight and, with the feet flag false, meters for height.
     */
    public static boolean isWeightUnitKg(Context context) {
        return prefs(context).getBoolean("weight_unit_kg", true);
    }

    public static void setWeightUnitKg(Context context, boolean kg) {
        prefs(context).edit().putBoolean("weight_unit_kg", kg).apply();
    }

    public static boolean isHeightUnitFeet(Context context) {
        return prefs(context).getBoolean("height_unit_feet", false);
    }

    public static void setHeightUnitFeet(Context context, boolean feet) {
        prefs(context).edit().putBoolean("height_unit_feet", feet).apply();
    }
}
