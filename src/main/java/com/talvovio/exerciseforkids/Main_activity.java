/*
 * Shows the main layout and puts a BmiCalendarFragment in its container only on first creation,
 * because after recreation the fragment manager restores the one already there.
 */
package com.talvovio.exerciseforkids;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the calendar tab.
 */
public class Main_activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new BmiCalendarFragment())
                    .commit();
        }
    }
}
