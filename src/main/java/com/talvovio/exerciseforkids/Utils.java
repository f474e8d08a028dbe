/*
 * Static helpers for the app: one builds a share intent pointing at the app's store page, and the
 * rest convert height and weight between metric and imperial units. All conversions are stateless;
 * showFeetInches writes its result straight into two text boxes.
 */
package com.talvovio.exerciseforkids;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Utils {

    public static final String EXTRA_EXERCISE_ID = "exercise_id";

    // Opens the share sheet with the app's name and store link.
    public static void shareApp(Activity activity) {
        String text = activity.getString(R.string.app_name)
                + "\nhttps://play.google.com/store/apps/details?id=" + activity.getPackageName();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser shows a picker titled with the app name instead of opening a default share
        // target.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public static float cmToMeters(float valueInCm) {
        return valueInCm / 100;
    }

    public static float kgToPounds(float weightInKg) {
        // Uses 2.205 pounds per kilogram, the same factor poundsToKg divides by.
        return (float) (weightInKg * 2.205);
    }

    public static float metersToCm(float meters) {
        return meters * 100;
    }

    // Splits a height in meters into whole feet and remaining inches.
    @SuppressLint("DefaultLocale")
    public static void showFeetInches(float meters, EditText feetBox, EditText inchesBox) {
        // 39.37 inches per meter, divided by 12: 1.8 m gives 70.87 in, or 5.905 ft, so 5 ft and
        // 10.87 in.
        float realFeet = ((float) (meters * 39.37)) / 12;
        int feet = (int) realFeet;

        float inches = 12 * (realFeet - feet);
        feetBox.setText(String.format("%d", feet));

        // The "##" pattern prints no decimals, so 10.87 shows as 11. English symbols keep the
        // digits independent of the device locale.
        DecimalFormat format = new DecimalFormat("##", new DecimalFormatSymbols(Locale.ENGLISH));
        String twoDigitsInches = format.format(inches);

        inchesBox.setText(String.format("%s", twoDigitsInches));
    }

    public static float poundsToKg(float weightInPounds) {
        return (float) (weightInPounds / 2.205);
    }

    public static float feetInchesToMeters(int feet, int inches) {
        // 5 ft 11 in gives 1.524 + 0.279, about 1.80 m.
        return ((float) (feet / 3.281)) + (float) (inches / 39.37);
    }
}
