package com.talvovio.exerciseforkids.SpeedView;

// The unit label the gauge draws next to its value.
public class SpeedUnit {
    public static String unit = "kg";
}
