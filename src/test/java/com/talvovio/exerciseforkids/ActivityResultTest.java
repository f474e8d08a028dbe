/*
 * Drives the exercise result screen under Robolectric and checks what it shows and does. It covers
 * the exercise count and duration passed in its intent, the weight gauge and slider, the kg/pound
 * and cm/feet switches with their conversions, and BMI calculation with its category, stored
 * values and range and input checks. It also covers sharing and leaving to Main_activity. Every
 * test calls start() first, or right after storing values, because the screen reads stored weight
 * and unit when it is built. With nothing stored, the screen opens at 50 kg and 1.5 m, which
 * several tests rely on.
 */
package com.talvovio.exerciseforkids;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvovio.exerciseforkids.SpeedView.SpeedView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityResultTest {

    /**
     * Set by each start() to a newly built activity; the helpers below always read from the
     * current one.
     */
    private ActivityResult a;

    private Context ctx() {
        return RuntimeEnvironment.getApplication();
    }

    private void start() {
        // Duration is in milliseconds: 125_000 is 125 s, which the first test expects as 02:05,
        // and size is the exercise count shown as 12.
        a = Robolectric.buildActivity(ActivityResult.class, new Intent(ctx(), ActivityResult.class)
                .putExtra("duration", 125_000L).putExtra("size", 12)).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1)); // the gauge's animation
    }

    private TextView tv(int id) {
        return a.findViewById(id);
    }

    private String str(int id) {
        return tv(id).getText().toString();
    }

    /**
     * Reads the needle's current speed, which is the weight the gauge shows, in kg or pounds by
     * the stored unit.
     */
    private float gauge() {
        return ((SpeedView) a.findViewById(R.id.speedView)).getSpeed();
    }

    @Test
    public void showsExerciseCountAndDurationAsMinutesSeconds() {
        start();
        assertEquals("12", str(R.id.tv_exercise));
        assertEquals("02:05", str(R.id.tv_duration));
    }

    @Test
    public void sliderMovesGaugeAndFillsKgBox_okPushesSliderToGauge() {
        // Stored before start() so the screen loads it; the gauge keeps the fraction until OK
        // moves it to the slider's whole 70.
        BmiStorage.setWeight(ctx(), 70.6f);
        start();
        assertEquals(70.6f, gauge(), 0.01f);
        tv(R.id.ok).performClick(); // the slider holds whole kg
        assertEquals(70f, gauge(), 0.01f);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(80);
        // Moving the slider writes its whole-kg value into both the kg box and the gauge.
        assertEquals("80", str(R.id.edt_kg));
        assertEquals(80f, gauge(), 0.01f);
    }

    @Test
    public void unitSwitchesConvert_calculateStoresAndRates_badFeetInchesToast() {
        start();
        // 50 / 1.5² ≈ 22.2 falls in the healthy band.
        assertEquals("Healthy weight", str(R.id.tv_bmi_type)); // 50 kg, 1.5 m
        tv(R.id.edt_kg).setText("90");
        tv(R.id.btn_pound).performClick();
        // Pounds in these figures are kg × 2.205: 90 × 2.205 = 198.45.
        assertEquals("198.45", str(R.id.edt_weight));
        tv(R.id.btn_kg).performClick();
        // Converting back gives the whole 90, not 90.0.
        assertEquals("90", str(R.id.edt_kg));
        tv(R.id.edt_cm).setText("175");
        tv(R.id.btn_in).performClick();
        assertEquals("5", str(R.id.edt_feet));
        assertEquals("9", str(R.id.edt_in));
        tv(R.id.btn_cm).performClick();
        // 5 ft 9 in converts back to 175.25 rather than the typed 175, so the round trip is not
        // exact.
        assertEquals("175.25", str(R.id.edt_cm));
        // Back in feet and inches so the calculation below stores the feet unit.
        tv(R.id.btn_in).performClick();

        tv(R.id.btn_cal_bmi).performClick();
        assertEquals(90f, BmiStorage.getWeight(ctx()), 0.01f);
        assertEquals(1.75f, BmiStorage.getHeight(ctx()), 0.001f);
        assertTrue(BmiStorage.isHeightUnitFeet(ctx()));
        assertEquals("Overweight", str(R.id.tv_bmi_type)); // 29.4
        // The BMI slider holds the whole part of 90 / 1.75² ≈ 29.39.
        assertEquals(29, ((SeekBar) a.findViewById(R.id.seekBar_bmi)).getProgress());

        // Thirteen inches is rejected even with valid feet, and nothing but the toast reports it.
        tv(R.id.edt_in).setText("13");
        tv(R.id.btn_cal_bmi).performClick();
        assertEquals("Please enter a valid height", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOpensAChooserForTheApp() {
        start();
        tv(R.id.btn_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.talvovio.exerciseforkids"));
    }

    @Test
    public void homeAndBackGoToMainActivityAndFinish() {
        // Pass 0 uses the home button, pass 1 a back press sent as a down then up event; each pass
        // builds a new activity so its started intent and finishing state are checked on their
        // own.
        for (int back = 0; back < 2; back++) {
            start();
            if (back == 0) {
                tv(R.id.btn_home).performClick();
            } else {
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            assertEquals(Main_activity.class.getName(),
                    shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void bmiCategoryBoundariesAt18_5_25_30() {
        start();
        tv(R.id.edt_cm).setText("200");
        // Each pair straddles a boundary: 73.9 gives 18.475 and 74 gives 18.5, so 18.5, 25 and 30
        // each belong to the higher category.
        float[] kg = {73.9f, 74, 99.9f, 100, 119.9f, 120}; // BMI = kg / 4
        String[] want = {"Underweight", "Healthy weight", "Healthy weight", "Overweight", "Overweight", "Obese"};
        for (int i = 0; i < kg.length; i++) {
            tv(R.id.edt_kg).setText(String.valueOf(kg[i]));
            tv(R.id.btn_cal_bmi).performClick();
            assertEquals(kg[i] + " kg", want[i], str(R.id.tv_bmi_type));
        }
    }

    @Test
    public void weightOutside10To400KgAndHeightOutside20To400CmNotStored() {
        start();
        // typed kg, typed cm, then the stored kg and m
        float[][] cases = {{10, 20, 50, 1.5f}, {10.1f, 20.1f, 10.1f, .201f},
                {400.1f, 400, 10.1f, .201f}, {400, 399.9f, 400, 3.999f}};
        // Rows run in order and each expectation depends on the row before: row 1 rejects 10 kg
        // and 20 cm so the start values stay, row 2 stores 10.1 kg and 0.201 m, row 3 rejects
        // 400.1 kg and 400 cm so row 2's values stay, and row 4 stores 400 kg and 3.999 m.
        for (float[] c : cases) {
            tv(R.id.edt_kg).setText(String.valueOf(c[0]));
            tv(R.id.edt_cm).setText(String.valueOf(c[1]));
            tv(R.id.btn_cal_bmi).performClick();
            assertEquals(c[0] + " kg", c[2], BmiStorage.getWeight(ctx()), 0.001f);
            assertEquals(c[1] + " cm", c[3], BmiStorage.getHeight(ctx()), 0.0001f);
        }
    }

    @Test
    public void poundModeGaugeShowsPoundsFromSliderOkAndCalculate() {
        // Pound unit stored before start(), so the gauge shows 70.6 × 2.205 ≈ 155.67, and OK's
        // whole 70 kg gives 154.35.
        BmiStorage.setWeightUnitKg(ctx(), false);
        BmiStorage.setWeight(ctx(), 70.6f);
        start();
        assertEquals(155.67f, gauge(), 0.01f);
        tv(R.id.ok).performClick(); // slider at 70 kg
        assertEquals(154.35f, gauge(), 0.01f);
        ((SeekBar) a.findViewById(R.id.seekBar)).setProgress(80);
        // The slider's 80 kg appears as 176.4 in the pound box.
        assertEquals("176.4", str(R.id.edt_weight));
        assertEquals(176.4f, gauge(), 0.01f);
        tv(R.id.edt_weight).setText("177"); // 80.27 kg: the slider stays at 80
        tv(R.id.btn_cal_bmi).performClick();
        assertEquals(177f, gauge(), 0.01f); // Calculate's own push, before the needle animates
        // 177 / 2.205 ≈ 80.27, so the typed pounds are stored as kg.
        assertEquals(80.27f, BmiStorage.getWeight(ctx()), 0.01f);
    }

    @Test
    public void emptyBoxSwitchesShowStoredWeightAndHeightInNewUnit() {
        start(); // 50 kg, 1.5 m
        // With the kg box empty, the pound switch fills in the stored 50 kg as 110.25; each empty
        // box below likewise shows the stored value in the new unit, such as 1.5 m as 4 ft.
        tv(R.id.edt_kg).setText("");
        tv(R.id.btn_pound).performClick();
        assertEquals("110.25", str(R.id.edt_weight));
        tv(R.id.edt_weight).setText("");
        tv(R.id.btn_kg).performClick();
        assertEquals("50", str(R.id.edt_kg));
        tv(R.id.edt_cm).setText("");
        tv(R.id.btn_in).performClick();
        assertEquals("4", str(R.id.edt_feet));
        tv(R.id.edt_feet).setText("");
        tv(R.id.btn_cm).performClick();
        // The stored height returns as 150.0, with the decimal the typed values lack.
        assertEquals("150.0", str(R.id.edt_cm));
    }

    @Test
    public void emptyBoxesOnCalculateStoreNothing_emptyFeetOrInchesToast() {
        start(); // 50 kg, 1.5 m
        tv(R.id.edt_kg).setText("");
        tv(R.id.edt_cm).setText("");
        // Calculate with empty kg and cm boxes stores nothing.
        tv(R.id.btn_cal_bmi).performClick();
        tv(R.id.btn_pound).performClick();
        tv(R.id.edt_weight).setText("");
        // The loop empties one of the two boxes per pass, with the other set to 5.
        tv(R.id.btn_in).performClick();
        for (int box : new int[]{R.id.edt_feet, R.id.edt_in}) {
            tv(R.id.edt_feet).setText("5");
            tv(R.id.edt_in).setText("5");
            tv(box).setText("");
            // Reset so the toast checked comes from this click and not from an earlier pass.
            ShadowToast.reset();
            tv(R.id.btn_cal_bmi).performClick();
            assertEquals("Please enter a valid height", ShadowToast.getTextOfLatestToast());
        }
        assertEquals(50f, BmiStorage.getWeight(ctx()), 0.01f);
        assertEquals(1.5f, BmiStorage.getHeight(ctx()), 0.001f);
        // The pound switch followed by failed calculations leaves the stored unit at kg.
        assertTrue(BmiStorage.isWeightUnitKg(ctx()));
        assertEquals("Healthy weight", str(R.id.tv_bmi_type));
    }
}
