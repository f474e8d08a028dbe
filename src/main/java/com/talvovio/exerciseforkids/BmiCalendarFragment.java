/*
 * Shows a weight gauge, a segmented BMI bar, weight and height inputs whose units can be switched,
 * and a calendar that marks each day done or not done from the stored history. onCreateView
 * inflates the layout and binds the views. It then draws the gauge and BMI category from the
 * values in BmiStorage, loads today's history and wires the listeners. BmiStorage holds weight in
 * kilograms and height in meters; the pound and feet/inch boxes are display conversions, and the
 * stored unit flags decide which boxes appear at start. The calculate button checks the visible
 * boxes, writes the accepted values and unit flags, and calls refreshMeter, which derives BMI,
 * stores it and has updateBmiType read it back for the category text.
 */
package com.talvovio.exerciseforkids;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.talvovio.exerciseforkids.SpeedView.SpeedUnit;
import com.talvovio.exerciseforkids.SpeedView.SpeedView;
import com.talvovio.exerciseforkids.Views.CustomSeekBar;

import database.HistoryDatabase;
import model.HistoryEntry;
import seekbar.BmiSegment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class BmiCalendarFragment extends Fragment {

    /**
     * Inflated in onCreateView; bindViews looks up every view through it, so it must be set before
     * bindViews runs.
     */
    View rootView;
    private HistoryDatabase historyDb;
    private List<HistoryEntry> historyList;
    /**
     * Built in onCreateView with dd/MM/yyyy and Locale.US. The first load and the calendar
     * listener both format through it, so every date string passed to loadHistory has one pattern.
     */
    Format dateFormat;
    private Button calculateButton;
    private Button okButton;
    private TextView statusText;
    private TextView bmiTypeText;
    private TextView dateText;
    private CardView historyCard;
    private TextView inchesButton, feetButton, cmButton, kgButton, poundsButton;
    private ImageView addReminderImage;
    private CalendarView calendarView;
    private EditText poundsInput, kgInput, inchesInput, feetInput, cmInput;
    private CustomSeekBar bmiSeekBar;
    private SpeedView speedView;
    private SeekBar weightSeekBar;

    /**
     * Boundary labels handed to the BMI bar with the four segments; the category cut-offs in
     * updateBmiType are written separately, so changing one does not change the other.
     */
    private String[] bmiThresholds = {"18.5", "25", "30", "40"};

    /**
     * Every caller passes the two buttons of one unit group (kg/pounds or cm/inches), so exactly
     * one button of that pair looks selected after the call.
     */
    private void selectUnitButton(Context context, TextView primaryButton, TextView secondaryButton) {
        primaryButton.setBackgroundResource(R.drawable.gradient2);
        primaryButton.setTextColor(context.getResources().getColor(R.color.white));

        secondaryButton.setBackground(context.getResources().getDrawable(R.drawable.rect_layout_border));
        secondaryButton.setTextColor(context.getResources().getColor(R.color.txt_light_color));
    }

    /**
     * Needs rootView already inflated, since each lookup goes through it; called any earlier it
     * would throw a NullPointerException.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews() {
        calendarView = rootView.findViewById(R.id.calender);
        historyCard = rootView.findViewById(R.id.card_history);
        statusText = rootView.findViewById(R.id.tv_done);
        dateText = rootView.findViewById(R.id.tv_date);
        poundsInput = rootView.findViewById(R.id.edt_weight);
        addReminderImage = rootView.findViewById(R.id.img_add_reminder);
        kgInput = rootView.findViewById(R.id.edt_kg);
        bmiTypeText = rootView.findViewById(R.id.tv_bmi_type);
        cmInput = rootView.findViewById(R.id.edt_cm);
        inchesInput = rootView.findViewById(R.id.edt_in);
        feetInput = rootView.findViewById(R.id.edt_feet);
        cmButton = rootView.findViewById(R.id.btn_cm);
        kgButton = rootView.findViewById(R.id.btn_kg);
        inchesButton = rootView.findViewById(R.id.btn_in);
        poundsButton = rootView.findViewById(R.id.btn_pound);
        bmiSeekBar = rootView.findViewById(R.id.seekBar_bmi);
        speedView = rootView.findViewById(R.id.speedView);
        weightSeekBar = rootView.findViewById(R.id.seekBar);
        okButton = rootView.findViewById(R.id.ok);
        calculateButton = rootView.findViewById(R.id.btn_cal_bmi);
    }

    /**
     * Builds four colored segments whose widths 45 + 17.5 + 12.5 + 25 add up to 100 and passes
     * them with the four threshold labels to the custom bar; invalidate asks for a redraw so the
     * new segments appear.
     */
    private void setupBmiSegments() {
        final ArrayList<BmiSegment> segments = new ArrayList<>();
        BmiSegment bmiSegment1 = new BmiSegment();
        bmiSegment1.progress = 45.0F;
        Log.i("Progress", "" + bmiSegment1.progress);
        bmiSegment1.color = R.color.color11;
        segments.add(bmiSegment1);

        BmiSegment bmiSegment2 = new BmiSegment();
        bmiSegment2.progress = 17.5f;
        bmiSegment2.color = R.color.color22;
        segments.add(bmiSegment2);

        BmiSegment bmiSegment3 = new BmiSegment();
        bmiSegment3.progress = 12.5f;
        bmiSegment3.color = R.color.color33;
        segments.add(bmiSegment3);

        BmiSegment bmiSegment4 = new BmiSegment();
        bmiSegment4.progress = 25.0F;
        bmiSegment4.color = R.color.color44;
        segments.add(bmiSegment4);
        bmiSeekBar.setSegments(segments, bmiThresholds);
        bmiSeekBar.invalidate();
    }

    /**
     * Reads the stored weight in kilograms and puts it on the weight seek bar cut to a whole
     * number. It then sets the gauge range and needle in the stored unit, derives BMI from stored
     * weight and height, stores it and updates the category.
     */
    private void refreshMeter() {
        float weight = BmiStorage.getWeight(Objects.requireNonNull(getContext()));
        Log.e("geTwEIGHT===", "--" + weight);
        weightSeekBar.setProgress((int) weight);

        if (BmiStorage.isWeightUnitKg(getContext())) {
            SpeedUnit.unit = "kg";
            // The two maxima describe about the same weight, 400 kg or 882 lb, so the needle sits
            // at the same relative place in either unit.
            speedView.setMaxSpeed(400);
            speedView.speedTo(weight);
        } else {
            SpeedUnit.unit = "LB";
            speedView.setMaxSpeed(882);
            speedView.speedTo(Utils.kgToPounds(weight));
        }
        float height = BmiStorage.getHeight(getContext());
        // Height must be in meters: 70 kg at 1.75 m gives 70 / 3.0625 ≈ 22.86. A stored height of
        // 0 makes this float division give Infinity, or NaN when weight is also 0.
        float bmi = weight / (height * height);
        Log.e("bmi==", "" + bmi);
        // The BMI is written to storage first because updateBmiType reads it back instead of
        // taking it as an argument.
        BmiStorage.setBmi(getContext(), bmi);
        updateBmiType();
    }

    /**
     * Tests from the highest cut-off down, so each lower bound is inclusive: 25.0 is overweight,
     * 24.99 healthy, 18.49 underweight. Infinity counts as obese; NaN fails every comparison and
     * falls to underweight.
     */
    private void updateBmiType() {
        float bmi = BmiStorage.getBmi(Objects.requireNonNull(getContext()));
        Log.e("GetBmi==", "" + bmi);
        // The bar takes a whole number, so 22.86 sits at 22 while the category uses the full
        // value.
        bmiSeekBar.setProgress((int) bmi);
        if (bmi >= 30) {
            bmiTypeText.setText(getResources().getString(R.string.obese));
        } else if (bmi >= 25) {
            bmiTypeText.setText(getResources().getString(R.string.overweight));
        } else if (bmi >= 18.5) {
            bmiTypeText.setText(getResources().getString(R.string.health_weight));
        } else {
            bmiTypeText.setText(getResources().getString(R.string.under_weight));
        }
    }

    /**
     * Shows the date, then fetches that day's history entries; a day counts as done with at least
     * 10 entries, so 9 stays not done.
     */
    private void loadHistory(String date) {
        Log.e("h_date==", "" + date);

        dateText.setText(date);

        historyList = new ArrayList();

        try {
            historyList = historyDb.getHistoryByDate(date);

            Log.e("History Size==", "" + historyList.size());
            boolean done = false;
            if (historyList != null && historyList.size() >= 10) {
                done = true;
            }

            if (done) {
                historyCard.setCardBackgroundColor(getResources().getColor(R.color.colorPrimary));
                statusText.setText(getResources().getString(R.string.done));
            } else {
                historyCard.setCardBackgroundColor(getResources().getColor(R.color.incomplete));
                statusText.setText(getResources().getString(R.string.not_done));
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("err=", "" + e.getMessage());
        }

    }

    private void styleButtons() {
        okButton.setBackgroundResource(R.drawable.gradient2);
        calculateButton.setBackgroundResource(R.drawable.gradient2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework adds the returned view
        // to the container itself.
        rootView = inflater.inflate(R.layout.activity_calender, container, false);

        historyList = new ArrayList();
        historyDb = HistoryDatabase.getInstance(getContext());

        final Calendar myCalendar = Calendar.getInstance();
        dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.US);

        bindViews();

        // Starting range in kilograms; refreshMeter replaces it with 882 when the stored unit is
        // pounds.
        speedView.setMaxSpeed(400);

        // Disabled so the BMI bar only displays the computed value and cannot be dragged.
        bmiSeekBar.setEnabled(false);

        speedView.setUnitUnderSpeedText(false);

        // Runs before the weight seek bar listener is set, so this first setProgress does not
        // rewrite the weight boxes; they are filled explicitly further down.
        refreshMeter();

        myCalendar.setTime(myCalendar.getTime());
        loadHistory(dateFormat.format(myCalendar.getTime()));

        setupBmiSegments();

        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {

            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                // CalendarView reports the month zero-based, the same as Calendar.set, so it is
                // passed on unchanged; a fresh Calendar per selection leaves the outer one
                // untouched.
                Calendar myCalendar = Calendar.getInstance();
                myCalendar.set(year, month, dayOfMonth);

                Log.e("select1==", "" + dateFormat.format(myCalendar.getTime()));
                loadHistory(dateFormat.format(myCalendar.getTime()));
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pushes the seek bar's progress to the meter, in pounds in pound mode.
                speedView.setSpeedAt(BmiStorage.isWeightUnitKg(getContext()) ?
                        weightSeekBar.getProgress() : Utils.kgToPounds(weightSeekBar.getProgress()));
            }
        });

        addReminderImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the reminder screen with an explicit intent; nothing is returned to this
                // fragment.
                Intent i = new Intent(getContext(), ActivityReminder.class);
                startActivity(i);
            }
        });

        // This listener also fires when code changes the progress, since fromUser is not checked.
        // refreshMeter after a calculation therefore rewrites the visible weight box with the
        // whole-kilogram value and switches the boxes to the stored unit.
        weightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek bar progress is treated as kilograms. Pounds mode converts the text shown,
                // e.g. 70 → 154.35, and the meter's value.
                if (BmiStorage.isWeightUnitKg(Objects.requireNonNull(getContext()))) {
                    kgInput.setVisibility(View.VISIBLE);
                    poundsInput.setVisibility(View.GONE);
                    kgInput.setText(String.valueOf(seekBar.getProgress()));

                    SpeedUnit.unit = "kg";
                    selectUnitButton(getContext(), kgButton, poundsButton);
                } else {
                    kgInput.setVisibility(View.GONE);
                    poundsInput.setVisibility(View.VISIBLE);
                    poundsInput.setText(String.valueOf(Utils.kgToPounds(seekBar.getProgress())));

                    SpeedUnit.unit = "LB";
                    selectUnitButton(getContext(), poundsButton, kgButton);
                }
                speedView.setSpeedAt(BmiStorage.isWeightUnitKg(getContext()) ?
                        seekBar.getProgress() : Utils.kgToPounds(seekBar.getProgress()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The ".##" pattern keeps at most two decimals and drops trailing zeros, e.g. 70.456
        // becomes "70.46" and 70.0 becomes "70". English symbols force a '.' separator so
        // Float.parseFloat can read the text back in any device locale.
        if (BmiStorage.isWeightUnitKg(Objects.requireNonNull(getContext()))) {
            kgInput.setVisibility(View.VISIBLE);
            poundsInput.setVisibility(View.GONE);
            kgInput.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(BmiStorage.getWeight(getContext())));

            selectUnitButton(getContext(), kgButton, poundsButton);
        } else {
            poundsInput.setVisibility(View.VISIBLE);
            kgInput.setVisibility(View.GONE);
            float weight = Utils.kgToPounds(BmiStorage.getWeight(getContext()));
            poundsInput.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(weight));

            selectUnitButton(getContext(), poundsButton, kgButton);
        }

        // The stored height is in meters, so both the feet/inches helper and metersToCm take that
        // value directly.
        if (BmiStorage.isHeightUnitFeet(getContext())) {
            cmInput.setVisibility(View.GONE);
            inchesInput.setVisibility(View.VISIBLE);
            feetInput.setVisibility(View.VISIBLE);
            Utils.showFeetInches(BmiStorage.getHeight(getContext()), feetInput, inchesInput);

            selectUnitButton(getContext(), inchesButton, cmButton);
        } else {
            selectUnitButton(getContext(), cmButton, inchesButton);
            inchesInput.setVisibility(View.GONE);
            feetInput.setVisibility(View.GONE);
            cmInput.setVisibility(View.VISIBLE);

            float height = BmiStorage.getHeight(getContext());
            // String.valueOf prints the float in full, not rounded to two decimals as the other
            // boxes are.
            cmInput.setText(String.valueOf(Utils.metersToCm(height)));
        }

        // Acts only while the pounds box is visible, so a tap when kg is already selected does
        // nothing. It converts the typed pounds to kilograms, or uses the stored kilograms when
        // the box is empty. Nothing is saved here; only the calculate button stores the unit and
        // value.
        kgButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (poundsInput.getVisibility() == View.VISIBLE) {

                    selectUnitButton(Objects.requireNonNull(getContext()), kgButton, poundsButton);

                    poundsInput.setVisibility(View.GONE);

                    float weightInKg = (!TextUtils.isEmpty(poundsInput.getText())) ?
                            Utils.poundsToKg(Float.parseFloat(poundsInput.getText().toString())) :
                            BmiStorage.getWeight(getContext());

                    // The "###" pattern rounds to a whole number, so 154.35 lb comes back as "70"
                    // and a value of 70.6 kg would show "71".
                    kgInput.setText(new DecimalFormat("###", new DecimalFormatSymbols(Locale.ENGLISH)).format(weightInKg));
                    kgInput.setVisibility(View.VISIBLE);
                }
            }
        });

        // Mirrors the kg button: acts only while the kg box is shown, reads it (or the stored
        // kilograms when empty) and shows pounds to two decimals, e.g. 70 becomes "154.35".
        poundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (kgInput.getVisibility() == View.VISIBLE) {
                    selectUnitButton(Objects.requireNonNull(getContext()), poundsButton, kgButton);

                    poundsInput.setVisibility(View.VISIBLE);
                    kgInput.setVisibility(View.GONE);

                    float weightInKg = (!TextUtils.isEmpty(kgInput.getText())) ?
                            Float.valueOf(kgInput.getText().toString()) :
                            BmiStorage.getWeight(getContext());

                    poundsInput.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(Utils.kgToPounds(weightInKg)));
                }
            }
        });

        // Acts only while the feet box is visible. If feet or inches is empty it falls back to the
        // stored height in meters; otherwise both boxes are parsed as integers, turned into meters
        // and then centimeters with at most two decimals.
        cmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (feetInput.getVisibility() == View.VISIBLE) {
                    selectUnitButton(Objects.requireNonNull(getContext()), cmButton, inchesButton);

                    feetInput.setVisibility(View.GONE);
                    inchesInput.setVisibility(View.GONE);
                    cmInput.setVisibility(View.VISIBLE);

                    if (TextUtils.isEmpty(feetInput.getText()) || TextUtils.isEmpty(inchesInput.getText())) {
                        cmInput.setText(String.valueOf(Utils.metersToCm(BmiStorage.getHeight(getContext()))));
                    } else {
                        int feet = Integer.parseInt(feetInput.getText().toString());
                        int inches = Integer.parseInt(inchesInput.getText().toString());

                        float meters = Utils.feetInchesToMeters(feet, inches);
                        float cm = Utils.metersToCm(meters);
                        cmInput.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(cm));
                    }
                }
            }
        });

        // Acts only while the cm box is shown; the typed centimeters become meters, or the stored
        // meters are used when the box is empty, and Utils.showFeetInches fills both boxes.
        inchesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cmInput.getVisibility() == View.VISIBLE) {
                    selectUnitButton(Objects.requireNonNull(getContext()), inchesButton, cmButton);

                    feetInput.setVisibility(View.VISIBLE);
                    inchesInput.setVisibility(View.VISIBLE);
                    cmInput.setVisibility(View.GONE);

                    Utils.showFeetInches(!TextUtils.isEmpty(cmInput.getText()) ?
                                    Utils.cmToMeters(Float.parseFloat(cmInput.getText().toString())) :
                                    BmiStorage.getHeight(getContext()),
                            feetInput, inchesInput);
                }
            }
        });

        // The unit read is chosen by which box is visible, not by the stored flag, so the unit
        // buttons decide what gets saved. Weight and height are checked on their own: a rejected
        // weight does not stop a valid height from being stored.
        calculateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float weight;
                if (kgInput.getVisibility() == View.VISIBLE) {
                    weight = TextUtils.isEmpty(kgInput.getText()) ? 0 : Float.valueOf(kgInput.getText().toString());
                    // Out-of-range weights are not stored. The meter is still refreshed below, but
                    // from the previously stored values.
                    // An empty box counts as 0.
                    if (weight > 10 && weight <= 400) {
                        BmiStorage.setWeightUnitKg(Objects.requireNonNull(getContext()), true);
                        BmiStorage.setWeight(getContext(), weight);

                        speedView.setMaxSpeed(400);
                        SpeedUnit.unit = "kg";
                        speedView.setSpeedAt(weight);
                    }
                } else {
                    // Pounds are converted before the check, so the same 10–400 kg range applies
                    // in this branch; the gauge is then set in pounds against its 882 maximum.
                    weight = Utils.poundsToKg(TextUtils.isEmpty(poundsInput.getText()) ? 0 : Float.parseFloat(poundsInput.getText().toString()));
                    if (weight > 10 && weight <= 400) {
                        BmiStorage.setWeightUnitKg(Objects.requireNonNull(getContext()), false);
                        BmiStorage.setWeight(getContext(), weight);

                        speedView.setMaxSpeed(882);
                        SpeedUnit.unit = "LB";
                        speedView.setSpeedAt(Utils.kgToPounds(weight));
                    }
                }

                float height;
                if (cmInput.getVisibility() == View.VISIBLE) {
                    // A value out of range here is dropped without any message, unlike the feet
                    // branch below, and refreshMeter still runs.
                    height = TextUtils.isEmpty(cmInput.getText()) ? 0 : Float.parseFloat(cmInput.getText().toString());
                    // The range is checked in centimeters before converting to meters, because
                    // height is stored in meters.
                    // An empty box counts as 0.
                    if (height > 20 && height < 400) {
                        height = Utils.cmToMeters(height);
                        BmiStorage.setHeightUnitFeet(Objects.requireNonNull(getContext()), false);
                        BmiStorage.setHeight(getContext(), height);
                    }
                } else {
                    int feet = TextUtils.isEmpty(feetInput.getText()) ? 0 : Integer.parseInt(feetInput.getText().toString());
                    int inches = TextUtils.isEmpty(inchesInput.getText()) ? 0 : Integer.parseInt(inchesInput.getText().toString());

                    // Accepts 1 to 13 feet and 0 to 12 inches, with 13 feet allowed only at 0
                    // inches (13 ft ≈ 3.96 m, just under the 400 cm limit in the metric branch).
                    // An empty feet or inches box is refused too.
                    // Returning here skips refreshMeter, but any weight accepted above stays
                    // stored.
                    if (TextUtils.isEmpty(inchesInput.getText()) || (feet == 13 && inches > 0) || inches > 12 || feet < 1 || feet > 13) {
                        Toast.makeText(
                                getContext(),
                                getResources().getString(R.string.valid_height), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both boxes are non-empty at this point: an empty feet box gives feet 0,
                    // which the feet < 1 test refuses.
                    float heightInMeters = Utils.feetInchesToMeters(Integer.parseInt(feetInput.getText().toString()),
                            Integer.parseInt(inchesInput.getText().toString()));

                    // Rounds the meters to two decimals by formatting and parsing back, e.g. a
                    // conversion giving 1.7526 is stored as 1.75; the metric branch stores its
                    // converted value unrounded.
                    String heightString = new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(heightInMeters);
                    height = Float.parseFloat(heightString);
                    BmiStorage.setHeightUnitFeet(Objects.requireNonNull(getContext()), true);
                    BmiStorage.setHeight(getContext(), height);
                }

                // Reached on every path except the refused feet/inches case. Its setProgress can
                // fire the weight seek bar listener, which rewrites the weight box as a whole
                // number.
                refreshMeter();
            }
        });
        styleButtons();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
