/*
 * Drives Main_activity under Robolectric and checks its history card, BMI tab and reminder flow.
 * History rows are inserted straight into HistoryDatabase before the activity starts, and the
 * card's Done state and colour follow the number of rows for the shown date. Values stored by
 * ActivityResult's calculator must appear on the tab, whose slider, gauge, unit switches and
 * feet/inch checks match the result screen. The reminder test follows the add button's intent into
 * ActivityReminder and checks the saved time and a daily alarm.
 */
package com.talvovio.exerciseforkids;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CalendarView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;

import com.talvovio.exerciseforkids.SpeedView.SpeedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import database.HistoryDatabase;

@RunWith(RobolectricTestRunner.class)
public class BmiCalendarFragmentTest {

    private Context ctx;
    /**
     * Set by each start() to a newly built activity, which the helpers below read.
     */
    private Main_activity a;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Nulls HistoryDatabase's static instance field so getInstance builds a new holder for
        // this test's application instead of reusing one from an earlier test.
        Field instance = HistoryDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void start() {
        a = Robolectric.buildActivity(Main_activity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the gauge's animation
    }

    private TextView tv(int id) {
        return a.findViewById(id);
    }

    private String str(int id) {
        return tv(id).getText().toString();
    }

    private float gauge() {
        return ((SpeedView) a.findViewById(R.id.speedView)).getSpeed();
    }

    /**
     * Inserts the given number of rows carrying only a date; the history card counts rows per
     * date.
     */
    private void addHistory(String date, int rows) {
        SQLiteDatabase db = HistoryDatabase.getInstance(ctx).getWritableDatabase();
        for (int i = 0; i < rows; i++) {
            ContentValues v = new ContentValues();
            v.put(HistoryDatabase.COL_DATE, date);
            db.insert(HistoryDatabase.TABLE_HISTORY, null, v);
        }
    }

    @Test
    public void todayWith9RowsNotDone_pickedDateWith10RowsDoneOnPrimary() {
        // Same dd/MM/yyyy text the card shows, in US locale so the digits don't depend on the
        // default locale.
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        String today = f.format(new Date());
        // Nine rows must read Not done in the incomplete colour, while the ten rows below read
        // Done, so the threshold lies between them.
        addHistory(today, 9);
        start();
        CardView card = a.findViewById(R.id.card_history);
        assertEquals(today, str(R.id.tv_date));
        assertEquals("Not done", str(R.id.tv_done));
        assertEquals(ctx.getColor(R.color.incomplete), card.getCardBackgroundColor().getDefaultColor());

        CalendarView calendar = a.findViewById(R.id.calender);
        // Day 15 of the month the calendar currently shows, so the rows' date matches the day
        // clicked.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(calendar.getDate());
        day.set(Calendar.DAY_OF_MONTH, 15);
        String picked = f.format(day.getTime());
        addHistory(picked, 10);
        // Click day 15 on the month page on screen (the click a day cell's accessibility node gets).
        ViewGroup pager = (ViewGroup) ((ViewGroup) calendar.getChildAt(0)).getChildAt(0);
        // The pager can hold more than one month view; only the one visible on screen gets the
        // click.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View month = pager.getChildAt(i);
            if (month.getGlobalVisibleRect(new Rect())) {
                month.getAccessibilityNodeProvider().performAction(15, AccessibilityNodeInfo.ACTION_CLICK, null);
            }
        }
        assertEquals(picked, str(R.id.tv_date));
        assertEquals("Done", str(R.id.tv_done));
        assertEquals(ctx.getColor(R.color.colorPrimary), card.getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void showsValuesStoredOnResultScreen_sliderAndCalculatorWorkOnTab() {
        // Built with no extras; calculating 80 kg and 180 cm here stores them for the main
        // activity's tab to read.
        ActivityResult result = Robolectric.buildActivity(ActivityResult.class).setup().get();
        ((TextView) result.findViewById(R.id.edt_kg)).setText("80");
        ((TextView) result.findViewById(R.id.edt_cm)).setText("180");
        result.findViewById(R.id.btn_cal_bmi).performClick();

        start();
        // The tab shows stored values as 80.0 and 180.0, unlike the slider's whole 85 below.
        assertEquals("80.0", str(R.id.edt_kg));
        assertEquals("180.0", str(R.id.edt_cm));
        assertEquals(80f, gauge(), 0.01f);
        assertEquals("Healthy weight", str(R.id.tv_bmi_type)); // 24.7

        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(85);
        assertEquals("85", str(R.id.edt_kg));
        assertEquals(85f, gauge(), 0.01f);
        tv(R.id.edt_kg).setText("75");
        tv(R.id.edt_cm).setText("170");
        tv(R.id.btn_cal_bmi).performClick();
        assertEquals(75f, BmiStorage.getWeight(ctx), 0.01f);
        assertEquals(1.7f, BmiStorage.getHeight(ctx), 0.001f);
        assertEquals("Overweight", str(R.id.tv_bmi_type)); // 25.95
        // The BMI slider holds the whole part: 25.95 gives 25, not 26.
        assertEquals(25, ((SeekBar) a.findViewById(R.id.seekBar_bmi)).getProgress());
    }

    @Test
    public void addReminderOpensReminderScreen_saveStoresTimeAndSetsDailyAlarm() {
        start();
        a.findViewById(R.id.img_add_reminder).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        // The add button only starts ActivityReminder; that same intent then builds the reminder
        // screen.
        assertEquals(ActivityReminder.class.getName(), intent.getComponent().getClassName());

        ActivityReminder r = Robolectric.buildActivity(ActivityReminder.class, intent).setup().get();
        TimePicker picker = r.findViewById(R.id.timePicker);
        // Save must store hour and minute separately and schedule an alarm repeating every day.
        picker.setHour(7);
        picker.setMinute(30);
        r.findViewById(R.id.btn_save).performClick();
        SharedPreferences prefs = r.getSharedPreferences(ActivityReminder.PREFS, Context.MODE_PRIVATE);
        assertEquals(7, prefs.getInt(ActivityReminder.KEY_HOUR, -1));
        assertEquals(30, prefs.getInt(ActivityReminder.KEY_MINUTE, -1));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(r.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Only hour and minute are checked, since the alarm's day depends on when the test runs.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // Save also closes the reminder screen.
        assertTrue(r.isFinishing());
    }

    @Test
    public void unitSwitchesConvertTheBoxes() {
        start();
        tv(R.id.edt_kg).setText("70.4");
        tv(R.id.btn_pound).performClick();
        // 70.4 × 2.205 ≈ 155.23 pounds.
        assertEquals("155.23", str(R.id.edt_weight));
        tv(R.id.edt_weight).setText("154");
        tv(R.id.btn_kg).performClick();
        assertEquals("70", str(R.id.edt_kg)); // 69.84 kg, whole kg
        tv(R.id.edt_cm).setText("160");
        tv(R.id.btn_in).performClick();
        // 160 cm shows as 5 ft 3 in and converts back to 160.01, not the typed 160.
        assertEquals("5", str(R.id.edt_feet));
        assertEquals("3", str(R.id.edt_in));
        tv(R.id.btn_cm).performClick();
        assertEquals("160.01", str(R.id.edt_cm));
    }

    @Test
    public void feetOutside1To13OrInchesOver12GiveToastAndStoreNoHeight() {
        start();
        // The failing rows come first, since they expect the start height of 1.5 m still stored.
        tv(R.id.btn_in).performClick();
        // feet, inches, then the stored height (m); 1.5 is the one stored before
        String[][] cases = {{"13", "1", "1.5"}, {"5", "13", "1.5"}, {"0", "5", "1.5"}, {"14", "0", "1.5"},
                {"", "5", "1.5"}, {"5", "", "1.5"}, {"13", "0", "3.96"}, {"1", "12", "0.61"}};
        // 13 ft is stored with 0 in (3.96 m) but not with 1 in; 0 or 14 ft, 13 in, or an empty box
        // are rejected; 1 ft 12 in is stored as 0.61 m.
        for (String[] c : cases) {
            ShadowToast.reset();
            tv(R.id.edt_feet).setText(c[0]);
            tv(R.id.edt_in).setText(c[1]);
            tv(R.id.btn_cal_bmi).performClick();
            String what = c[0] + " ft " + c[1] + " in";
            // Stored rows expect no toast, which the shadow reports as null after the reset; the
            // others expect the height message.
            assertEquals(what, c[2].equals("1.5") ? "Please enter a valid height" : null,
                    ShadowToast.getTextOfLatestToast());
            assertEquals(what, Float.parseFloat(c[2]), BmiStorage.getHeight(ctx), 0.001f);
        }
    }

    @Test
    public void emptyWeightOrCmOnCalculateStoresNothing() {
        start(); // 50 kg, 1.5 m
        tv(R.id.edt_kg).setText("");
        tv(R.id.edt_cm).setText("");
        tv(R.id.btn_cal_bmi).performClick();
        // Switching to pounds with an empty kg box, then calculating on an empty pound box, still
        // stores nothing and leaves the unit at kg.
        tv(R.id.btn_pound).performClick();
        tv(R.id.edt_weight).setText("");
        tv(R.id.btn_cal_bmi).performClick();
        assertEquals(50f, BmiStorage.getWeight(ctx), 0.01f);
        assertEquals(1.5f, BmiStorage.getHeight(ctx), 0.001f);
        assertTrue(BmiStorage.isWeightUnitKg(ctx));
    }

    @Test
    public void poundModeGaugeShowsPoundsFromSliderOkAndCalculate() {
        // Same pound-mode checks as on the result screen, here on the main tab: 70.6 kg shows
        // 155.67, OK's 70 kg 154.35, the slider's 80 kg 176.4, and typed 177 pounds are stored as
        // 80.27 kg.
        BmiStorage.setWeightUnitKg(ctx, false);
        BmiStorage.setWeight(ctx, 70.6f);
        start();
        assertEquals(155.67f, gauge(), 0.01f);
        tv(R.id.ok).performClick(); // slider at 70 kg
        assertEquals(154.35f, gauge(), 0.01f);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(80);
        assertEquals("176.4", str(R.id.edt_weight));
        assertEquals(176.4f, gauge(), 0.01f);
        tv(R.id.edt_weight).setText("177"); // 80.27 kg: the slider stays at 80
        tv(R.id.btn_cal_bmi).performClick();
        assertEquals(177f, gauge(), 0.01f); // Calculate's own push, before the needle animates
        assertEquals(80.27f, BmiStorage.getWeight(ctx), 0.01f);
    }
}
