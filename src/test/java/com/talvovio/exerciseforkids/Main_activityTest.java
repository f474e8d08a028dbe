/*
 * Checks under Robolectric that launching Main_activity puts a BmiCalendarFragment in the
 * container and shows today's date in tv_date.
 */
package com.talvovio.exerciseforkids;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class Main_activityTest {

    @Test
    public void startShowsTheCalendarTabWithToday() {
        Main_activity activity = Robolectric.buildActivity(Main_activity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof BmiCalendarFragment);
        // Expects the date as dd/MM/yyyy in US locale; a run that crosses midnight between setup
        // and this line would compare two different days.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy", Locale.US).format(new Date()),
                ((TextView) activity.findViewById(R.id.tv_date)).getText().toString());
    }
}
