/*
 * Lets the user choose a daily reminder time, prefilled from reminder_prefs when a time was saved
 * before. Saving stores the hour and minute and works out the next moment that wall-clock time
 * occurs. It then sets an inexact daily repeating wake-up alarm that broadcasts to
 * ReminderReceiver, shows a toast and closes.
 */
package com.talvovio.exerciseforkids;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

// Lets the user pick a time for a daily exercise reminder.
public class ActivityReminder extends AppCompatActivity {

    static final String PREFS = "reminder_prefs";
    static final String KEY_HOUR = "hour";
    static final String KEY_MINUTE = "minute";

    private TimePicker timePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder);
        timePicker = findViewById(R.id.timePicker);
        Button btnSave = findViewById(R.id.btn_save);
        // The picker follows the device's 12 or 24 hour setting, and getCurrentHour still returns
        // 0 to 23 either way.
        timePicker.setIs24HourView(DateFormat.is24HourFormat(this));

        // Show the stored time, if one was saved.
        SharedPreferences prefs = getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only the hour key is tested, and the minute falls back to 0 if it alone were absent,
        // though saveReminder always writes both together.
        if (prefs.contains(KEY_HOUR)) {
            timePicker.setCurrentHour(prefs.getInt(KEY_HOUR, 0));
            timePicker.setCurrentMinute(prefs.getInt(KEY_MINUTE, 0));
        }

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });
    }

    private void saveReminder() {
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();
        getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_HOUR, hour).putInt(KEY_MINUTE, minute).apply();

        // Next occurrence of the chosen time, today or tomorrow.
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // A time equal to now counts as past, e.g. at 18:30 choosing 18:00 or 18:30 schedules
        // tomorrow, while 19:00 stays today.
        if (next.getTimeInMillis() <= System.currentTimeMillis()) {
            next.add(Calendar.DAY_OF_MONTH, 1);
        }

        Intent intent = new Intent(this, ReminderReceiver.class);
        // The same target, request code 0 and update flag give back the same PendingIntent each
        // time, so the alarm set here replaces any set earlier instead of adding another. Android
        // 12 and later require the explicit immutability flag.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // Inexact repeating lets the system shift delivery, so the reminder may arrive
            // somewhat after the chosen minute.
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(),
                    AlarmManager.INTERVAL_DAY, pendingIntent);
        }

        Toast.makeText(this, getString(R.string.reminder_saved), Toast.LENGTH_SHORT).show();
        finish();
    }
}
