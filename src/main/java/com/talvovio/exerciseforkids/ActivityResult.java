/*
 * Shows the end-of-workout summary with the exercise count and elapsed time, a weight gauge, a
 * weight slider and a BMI calculator. Weight and height are read from and written back to
 * BmiStorage in kilograms and metres, and its unit flags decide whether pounds or feet and inches
 * are displayed. The calculate button checks the typed values, saves the accepted ones, then calls
 * updateSpeedView, which recomputes BMI from storage and refreshes the slider, the gauge and,
 * through updateBmiLabel, the BMI bar and label. SpeedUnit.unit is a static unit text that several
 * handlers set whenever they switch between kg and LB. Leaving by system back, toolbar or home
 * goes through onBackPressed, which shows a loaded interstitial first and opens Main_activity when
 * it is dismissed, or opens it directly otherwise.
 */
package com.talvovio.exerciseforkids;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.talvovio.exerciseforkids.SpeedView.SpeedUnit;
import com.talvovio.exerciseforkids.SpeedView.SpeedView;
import com.talvovio.exerciseforkids.Views.CustomSeekBar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSettings;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import seekbar.BmiSegment;

public class ActivityResult extends AppCompatActivity {
    Toolbar toolbar;
    TextView tvExercise;
    TextView tvDuration;
    SpeedView speedView;
    DiscreteSeekBar seekBar;
    Button btnHome, btnShare, btnOk;

    CustomSeekBar seekBarBmi;
    TextView btnKg, btnPound, btnCm, btnIn, tvBmiType;
    EditText edtWeight, edtKg, edtCm, edtFeet, edtInches;
    Button btnCalcBmi;
    LinearLayout layoutMainBg;

    /**
     * Elapsed workout time in milliseconds, from the "duration" extra (0 if absent), shown through
     * formatDuration.
     */
    long duration;
    /**
     * Exercise count from the "size" extra, defaulting to 8 when absent, shown as a plain number.
     */
    int size;

    /**
     * Assigned in loadInterstitialAd at the end of onCreate; onBackPressed dereferences it without
     * a null check.
     */
    private InterstitialAd interstitialAd;  // Declare interstitial ad

    private final String logTag = ActivityResult.class.getSimpleName();

    /**
     * Tick labels passed with the four segments to seekBarBmi in updateBmiSeekBar, one per
     * segment.
     */
    public String[] bmiLabels = {"18.5", "25", "30", "40"};
    /**
     * Denominator that turns each range width below into a percentage of the bar; the widths 18 +
     * 7 + 5 + 10 add up to exactly 40, so the segments fill 100%.
     */
    public float bmiScaleMax = 40;
    public float underweightRange = 18;
    public float healthyRange = 7;
    public float overweightRange = 5;
    public float obeseRange = 10;


    /**
     * Zero-pads to two characters, so 7 gives "07" and 12 stays "12"; values of 100 or more are
     * returned unchanged, with no truncation.
     */
    public static String twoDigits(int n) {
        return (n >= 10 ? Integer.toString(n) : String.format("0%s", Integer.toString(n)));
    }

    /**
     * Looks up every view field and must run before anything else in onCreate touches them, since
     * they are null until then. It also installs the toolbar as the action bar and routes its
     * navigation icon to onBackPressed, so toolbar back gets the same ad-then-navigate handling as
     * system back.
     */
    @SuppressLint("SetTextI18n")
    private void bindViews() {
       speedView = findViewById(R.id.speedView);
        seekBar = findViewById(R.id.seekBar);
        TextView textSpeed = findViewById(R.id.textSpeed);
        btnOk = findViewById(R.id.ok);


        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true); // Show a back button in the action bar
        getSupportActionBar().setTitle(getResources().getString(R.string.congrats));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handle the back button click
                onBackPressed();
            }
        });


        seekBarBmi = findViewById(R.id.seekBar_bmi);
        edtWeight = findViewById(R.id.edt_weight);
        edtKg = findViewById(R.id.edt_kg);
        tvBmiType = findViewById(R.id.tv_bmi_type);
        edtCm = findViewById(R.id.edt_cm);
        edtInches = findViewById(R.id.edt_in);
        edtFeet = findViewById(R.id.edt_feet);
        btnCm = findViewById(R.id.btn_cm);
        btnKg = findViewById(R.id.btn_kg);
        btnIn = findViewById(R.id.btn_in);
        layoutMainBg = findViewById(R.id.layoutMainBg);
        btnPound = findViewById(R.id.btn_pound);
        btnCalcBmi = findViewById(R.id.btn_cal_bmi);


        tvExercise = findViewById(R.id.tv_exercise);
        tvDuration = findViewById(R.id.tv_duration);
        btnHome = findViewById(R.id.btn_home);
        btnShare = findViewById(R.id.btn_share);
        TextView testing = findViewById(R.id.testing);

    }

    /**
     * Runs last in onCreate's setup and touches only the main layout and the two action buttons;
     * the unit buttons get their backgrounds from highlightUnitButton instead.
     */
    private void applyButtonGradients() {
        layoutMainBg.setBackgroundResource(R.drawable.gradient2);
        btnOk.setBackgroundResource(R.drawable.gradient2);
        btnCalcBmi.setBackgroundResource(R.drawable.gradient2);
    }

//====================================================
// Loading Interstitial, shown on back press
//====================================================

    public void loadInterstitialAd() {
        // The placement id comes from a string resource, and a new ad object replaces any previous
        // one each time this runs.
        interstitialAd = new InterstitialAd(ActivityResult.this, getResources().getString(R.string.FacebookFullScreen));
        AdSettings.addTestDevice("YOUR_TEST_DEVICE_ID_HASH");
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                Log.e(logTag, "Interstitial ad displayed.");
            }

            // onBackPressed does not navigate when it shows the ad, so this callback completes the
            // move to Main_activity once the user closes it.
            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(logTag, "Interstitial ad dismissed.");
                // Navigate to the next activity when the Interstitial Ad is dismissed
                Intent intent = new Intent(getApplicationContext(), Main_activity.class);
                startActivity(intent);
                // Removes this screen from the back stack, so returning from Main_activity does
                // not come back here.
                finish();

            }

            // Only logs; nothing navigates, and onBackPressed falls back to direct navigation as
            // long as isAdLoaded reports false.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(logTag, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(logTag, "Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(logTag, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(logTag, "Interstitial ad impression logged!");
            }
        };

        // Load the Interstitial Ad
        interstitialAd.loadAd(interstitialAd.buildLoadAdConfig().withAdListener(interstitialAdListener).build());
    }


    //====================================================
    // Formats a duration in milliseconds as mm:ss
    //====================================================
    public String formatDuration(long durationMillis) {
        // Minutes are not capped at 59, so hours fold into them: 3,725,000 ms is 62 minutes and
        // 3725 − 3720 = 5 seconds, giving "62:05".
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(durationMillis);
        int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(durationMillis)
                - TimeUnit.MINUTES.toSeconds(minutes));
        return twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Reads the stored kilogram weight, shows it on the slider and on the gauge in the chosen
     * display unit, then recomputes BMI from stored kilograms and metres, saves it and refreshes
     * the label. For example, 40 kg and 1.40 m give 40 / 1.96 ≈ 20.41. A stored height of 0 makes
     * the float division give Infinity or NaN rather than throw.
     */
    public void updateSpeedView() {
        float weight = BmiStorage.getWeight(getApplicationContext());
        // The slider always holds kilograms, truncated by the cast, so 62.7 kg shows as 62.
        seekBar.setProgress((int) weight);
        if (BmiStorage.isWeightUnitKg(getApplicationContext())) {
            SpeedUnit.unit = "kg";
            // 400 kg matches the largest weight the calculate button accepts; 882 lb is close to
            // that same 400 kg.
            speedView.setMaxSpeed(400);
            speedView.speedTo(weight);
        } else {
            SpeedUnit.unit = "LB";
            speedView.setMaxSpeed(882);
            speedView.speedTo(Utils.kgToPounds(weight));
        }

        float height = BmiStorage.getHeight(getApplicationContext());
        BmiStorage.setBmi(getApplicationContext(), weight / (height * height));

        updateBmiLabel();
    }

    //====================================================
    // Setup all click listeners
    //====================================================

    public void setupClickListeners() {
        // OK button listener
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This moves the gauge to the slider's current value, in the gauge's unit, without
                // saving anything.
                speedView.setSpeedAt(BmiStorage.isWeightUnitKg(getApplicationContext()) ?
                        seekBar.getProgress() : Utils.kgToPounds(seekBar.getProgress()));
            }
        });

        // Kg button listener
        btnKg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the pound box is showing, so repeated kg clicks change nothing.
                // It converts the typed pounds, or falls back to the stored kilograms when the box
                // is empty.
                if (edtWeight.getVisibility() == View.VISIBLE) {
                    highlightUnitButton(getApplicationContext(), btnKg, btnPound);
                    edtWeight.setVisibility(View.GONE);

                    float kg = !TextUtils.isEmpty(edtWeight.getText()) ?
                            Utils.poundsToKg(Float.parseFloat(edtWeight.getText().toString())) :
                            BmiStorage.getWeight(getApplicationContext());
                    // "###" prints a whole number, so 70.46 becomes "70"; Locale.ENGLISH keeps the
                    // digits parseable by Float.valueOf in the calculate handler.
                    edtKg.setText(new DecimalFormat("###", new DecimalFormatSymbols(Locale.ENGLISH)).format(kg));
                    edtKg.setVisibility(View.VISIBLE);
                }
            }
        });

        // Pound button listener
        btnPound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the kg handler: it only converts while the kg box is showing.
                if (edtKg.getVisibility() == View.VISIBLE) {
                    highlightUnitButton(getApplicationContext(), btnPound, btnKg);
                    edtWeight.setVisibility(View.VISIBLE);
                    edtKg.setVisibility(View.GONE);

                    float lb = Utils.kgToPounds(!TextUtils.isEmpty(edtKg.getText()) ?
                            Float.parseFloat(edtKg.getText().toString()) :
                            BmiStorage.getWeight(getApplicationContext()));
                    // ".##" prints at most two decimals and no forced leading zero, so 155.3 stays
                    // "155.3" and 0.5 would print ".5"; the English symbols keep '.' as the
                    // separator for Float.parseFloat.
                    edtWeight.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(lb));
                }
            }
        });

        // Cm button listener
        btnCm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the feet and inches boxes are showing.
                if (edtInches.getVisibility() == View.VISIBLE) {
                    highlightUnitButton(getApplicationContext(), btnCm, btnIn);
                    edtFeet.setVisibility(View.GONE);
                    edtInches.setVisibility(View.GONE);
                    edtCm.setVisibility(View.VISIBLE);

                    // If either feet or inches is empty, the stored height in metres is used
                    // instead, printed through String.valueOf with every float digit rather than
                    // rounded to two places.
                    if (TextUtils.isEmpty(edtFeet.getText()) || TextUtils.isEmpty(edtInches.getText())) {
                        edtCm.setText(String.valueOf(Utils.metersToCm(BmiStorage.getHeight(getApplicationContext()))));
                    } else {
                        edtCm.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH))
                                .format(Utils.metersToCm(Utils.feetInchesToMeters(
                                        Integer.parseInt(edtFeet.getText().toString()),
                                        Integer.parseInt(edtInches.getText().toString())))));
                    }
                }
            }
        });

        // Inches button listener
        btnIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only while the cm box is showing.
                if (edtCm.getVisibility() == View.VISIBLE) {
                    highlightUnitButton(getApplicationContext(), btnIn, btnCm);
                    edtFeet.setVisibility(View.VISIBLE);
                    edtInches.setVisibility(View.VISIBLE);
                    edtCm.setVisibility(View.GONE);

                    // Both branches yield metres, the unit showFeetInches also receives at the
                    // onCreate call.
                    float meters = !TextUtils.isEmpty(edtCm.getText()) ?
                            Utils.cmToMeters(Float.parseFloat(edtCm.getText().toString())) :
                            BmiStorage.getHeight(getApplicationContext());
                    // Fills both the feet and inches boxes from the single metre value.
                    Utils.showFeetInches(meters, edtFeet, edtInches);
                }
            }
        });

        // Calculate BMI button listener
        btnCalcBmi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                float weight;

                // Weight input
                if (edtKg.getVisibility() == View.VISIBLE) {
                    // The kg box is read as-is and checked against the kilogram limits below.
                    weight = TextUtils.isEmpty(edtKg.getText()) ? 0 : Float.valueOf(edtKg.getText().toString());
                    // Only weights above 10 kg and up to 400 kg are stored. Outside that range
                    // nothing is saved and the click carries on, so updateSpeedView recomputes BMI
                    // from the previously stored weight.
                    // An empty box counts as 0.
                    if (weight > 10 && weight <= 400) {
                        BmiStorage.setWeightUnitKg(getApplicationContext(), true);
                        BmiStorage.setWeight(getApplicationContext(), weight);
                        speedView.setMaxSpeed(400);
                        SpeedUnit.unit = "kg";
                        speedView.setSpeedAt(weight);
                    }
                } else {
                    // Pounds are converted to kilograms before the range check, so the limits
                    // apply in kg. For example, 880 lb is about 399 kg and passes, while 890 lb is
                    // about 404 kg and is not saved.
                    weight = Utils.poundsToKg(TextUtils.isEmpty(edtWeight.getText()) ? 0 : Float.parseFloat(edtWeight.getText().toString()));
                    if (weight > 10 && weight <= 400) {
                        BmiStorage.setWeightUnitKg(getApplicationContext(), false);
                        BmiStorage.setWeight(getApplicationContext(), weight);
                        speedView.setMaxSpeed(882);
                        SpeedUnit.unit = "LB";
                        speedView.setSpeedAt(Utils.kgToPounds(weight));
                    }
                }

                float height;

                // Height input
                if (edtCm.getVisibility() == View.VISIBLE) {
                    float heightCm = TextUtils.isEmpty(edtCm.getText()) ? 0 : Float.parseFloat(edtCm.getText().toString());
                    // Heights must be strictly between 20 and 400 cm, otherwise nothing is saved.
                    // In either case, updateSpeedView then works from whatever height is stored,
                    // in metres.
                    // An empty box counts as 0.
                    if (heightCm > 20 && heightCm < 400) {
                        // Saved in metres with the feet flag cleared, so onCreate shows the cm box
                        // next time.
                        height = Utils.cmToMeters(heightCm);
                        BmiStorage.setHeightUnitFeet(getApplicationContext(), false);
                        BmiStorage.setHeight(getApplicationContext(), height);
                    }
                } else {
                    int feet = TextUtils.isEmpty(edtFeet.getText()) ? 0 : Integer.parseInt(edtFeet.getText().toString());

                    // Feet must be 1 to 13, inches at most 12, and 13 feet is only allowed with 0
                    // inches. An invalid entry shows a toast and returns before updateSpeedView,
                    // but any weight accepted above has already been saved.
                    // An empty feet or inches box is invalid too.
                    if (TextUtils.isEmpty(edtInches.getText()) ||
                            (feet == 13 && Integer.parseInt(edtInches.getText().toString()) > 0) ||
                            (Integer.parseInt(edtInches.getText().toString()) > 12) ||
                            (feet < 1 || feet > 13)) {
                        Toast.makeText(getApplicationContext(),
                                        getResources().getString(R.string.valid_height),
                                        Toast.LENGTH_SHORT)
                                .show();
                        return;
                    }

                    // The metre value is rounded to two places by formatting and parsing it back.
                    // For example, if 5 ft 6 in yields 1.6764, "1.68" is parsed as 1.68 and
                    // stored.
                    float heightInMeters = Utils.feetInchesToMeters(feet, Integer.parseInt(edtInches.getText().toString()));
                    height = Float.parseFloat(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH))
                            .format(heightInMeters));
                    // The feet flag makes onCreate show feet and inches next time.
                    BmiStorage.setHeightUnitFeet(getApplicationContext(), true);
                    BmiStorage.setHeight(getApplicationContext(), height);
                }

                // BMI is recomputed from storage, so a rejected weight or cm height leaves the
                // previously saved value in the result.
                updateSpeedView();
            }
        });
    }

    /**
     * Converts each range width into a percentage of the bar: 18/40 = 45%, 7/40 = 17.5%, 5/40 =
     * 12.5% and 10/40 = 25%, in order from underweight to obese. Each color is a resource id.
     */
    public void updateBmiSeekBar() {
        ArrayList<BmiSegment> customRanges = new ArrayList<>();

        BmiSegment segment1 = new BmiSegment();
        segment1.progress = (underweightRange / bmiScaleMax) * 100;
        segment1.color = R.color.color11;
        customRanges.add(segment1);

        BmiSegment segment2 = new BmiSegment();
        segment2.progress = (healthyRange / bmiScaleMax) * 100;
        segment2.color = R.color.color22;
        customRanges.add(segment2);

        BmiSegment segment3 = new BmiSegment();
        segment3.progress = (overweightRange / bmiScaleMax) * 100;
        segment3.color = R.color.color33;
        customRanges.add(segment3);

        BmiSegment segment4 = new BmiSegment();
        segment4.progress = (obeseRange / bmiScaleMax) * 100;
        segment4.color = R.color.color44;
        customRanges.add(segment4);

        seekBarBmi.setSegments(customRanges, bmiLabels);
        // Requests a redraw so the new segments appear at once.
        seekBarBmi.invalidate();
    }


    /**
     * Gives the chosen unit the gradient and white text and gives the other unit a border and
     * light text. Callers always pass a matching kg/lb or cm/in pair, so exactly one button of the
     * pair looks selected.
     */
    public void highlightUnitButton(Context context, TextView btnSelected, TextView btnUnselected) {
        btnSelected.setBackgroundResource(R.drawable.gradient2);
        btnSelected.setTextColor(context.getResources().getColor(R.color.white));
        btnUnselected.setBackground(context.getResources().getDrawable(R.drawable.rect_layout_border));
        btnUnselected.setTextColor(context.getResources().getColor(R.color.txt_light_color));
    }

    /**
     * Checks thresholds from the highest down, so each branch needs only a lower bound: 24.9 is
     * healthy, 25.0 is overweight and 30.0 is obese. The bar's progress is truncated, so 24.9
     * places the marker at 24.
     */
    public void updateBmiLabel() {
        float bmi = BmiStorage.getBmi(getApplicationContext());
        seekBarBmi.setProgress((int) bmi);
        if (bmi >= 30.0F) {
            tvBmiType.setText(getResources().getString(R.string.obese));
        } else if (bmi >= 25.0F) {
            tvBmiType.setText(getResources().getString(R.string.overweight));
        } else {
            tvBmiType.setText(getResources().getString(bmi >= 18.5 ?
                    R.string.health_weight : R.string.under_weight));
        }
    }


    //====================================================
    // Handle back press to show interstitial ad
    //====================================================


    @Override
    public void onBackPressed() {
        // Reached from system back, the toolbar icon and the home button. If the ad is showing,
        // navigation waits for onInterstitialDismissed.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();  // Show interstitial ad on back press
        } else {
            // If ad isn't loaded, navigate directly to the next activity
            Intent intent = new Intent(getApplicationContext(), Main_activity.class);
            startActivity(intent);
            finish();
        }
    }


    @SuppressLint("CommitPrefEdits")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        // Extras are read before bindViews, but they are only shown after the views exist.
        duration = getIntent().getLongExtra("duration", 0L);
        size = getIntent().getIntExtra("size", 8);
        getIntent().getIntExtra(Utils.EXTRA_EXERCISE_ID, 0);

        // Must come before any use of the view fields below.
        bindViews();

        // The count is shown as a number, e.g. 8 when the extra is absent.
        tvExercise.setText(String.valueOf(size));
        tvDuration.setText(String.valueOf(formatDuration(duration)));

        // Set Home button click listener
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                onBackPressed();
            }
        });


        // Sharing is left entirely to Utils.shareApp with this activity as context.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.shareApp(ActivityResult.this);
            }
        });

        // Registered before updateSpeedView sets the slider's progress, so the text that onCreate
        // writes afterwards is what the weight box finally shows.
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            // Each change also moves the text box, unit buttons and gauge into the stored display
            // unit, overwriting whatever was typed there.
            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean fromUser) {
                // The slider progress is kilograms. In pound mode it is converted for the text
                // field and the gauge.
                if (BmiStorage.isWeightUnitKg(getApplicationContext())) {
                    edtKg.setVisibility(View.VISIBLE);
                    edtWeight.setVisibility(View.GONE);
                    edtKg.setText(String.valueOf(discreteSeekBar.getProgress()));
                    SpeedUnit.unit = "kg";
                    highlightUnitButton(getApplicationContext(), btnKg, btnPound);

                } else {
                    edtKg.setVisibility(View.GONE);
                    edtWeight.setVisibility(View.VISIBLE);
                    edtWeight.setText(String.valueOf(Utils.kgToPounds(discreteSeekBar.getProgress())));
                    SpeedUnit.unit = "LB";
                    highlightUnitButton(getApplicationContext(), btnPound, btnKg);
                }
                // The gauge gets kilograms directly or the converted pounds, matching the maximum
                // chosen in updateSpeedView.
                speedView.setSpeedAt(BmiStorage.isWeightUnitKg(getApplicationContext()) ?
                        discreteSeekBar.getProgress() : Utils.kgToPounds(discreteSeekBar.getProgress()));
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });

        // Starts from the kilogram maximum; updateSpeedView switches it to 882 if pounds are
        // stored as the display unit.
        speedView.setMaxSpeed(400);
        // The BMI bar is display-only and moves only through setProgress in updateBmiLabel.
        seekBarBmi.setEnabled(false);
        speedView.setUnitUnderSpeedText(false);
        // Uses only stored values, so BMI is shown before the input boxes are filled.
        updateSpeedView();


        // Fills the weight box from the stored kilograms in the stored unit, with at most two
        // decimals, and highlights the matching button.
        if (BmiStorage.isWeightUnitKg(getApplicationContext())) {
            edtKg.setVisibility(View.VISIBLE);
            edtWeight.setVisibility(View.GONE);
            edtKg.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH))
                    .format(BmiStorage.getWeight(getApplicationContext())));
            highlightUnitButton(getApplicationContext(), btnKg, btnPound);
        } else {
            edtWeight.setVisibility(View.VISIBLE);
            edtKg.setVisibility(View.GONE);
            float pound = Utils.kgToPounds(BmiStorage.getWeight(getApplicationContext()));
            edtWeight.setText(new DecimalFormat(".##", new DecimalFormatSymbols(Locale.ENGLISH)).format(pound));
            highlightUnitButton(getApplicationContext(), btnPound, btnKg);
        }

// Set height based on unit
        if (BmiStorage.isHeightUnitFeet(getApplicationContext())) {
            // Feet mode shows both boxes, derived from the stored metres, and hides cm.
            edtCm.setVisibility(View.GONE);
            edtInches.setVisibility(View.VISIBLE);
            edtFeet.setVisibility(View.VISIBLE);
            Utils.showFeetInches(BmiStorage.getHeight(getApplicationContext()), edtFeet, edtInches);
            highlightUnitButton(getApplicationContext(), btnIn, btnCm);
        } else {
            highlightUnitButton(getApplicationContext(), btnCm, btnIn);
            edtCm.setVisibility(View.VISIBLE);
            edtInches.setVisibility(View.GONE);
            edtFeet.setVisibility(View.GONE);
            float meters = BmiStorage.getHeight(getApplicationContext());
            // Stored metres are printed as cm with String.valueOf, without rounding.
            edtCm.setText(String.valueOf(Utils.metersToCm(meters)));
        }

        // Runs after the boxes are filled, so the unit handlers' visibility guards see the state
        // chosen above.
        setupClickListeners();
        // The segment ranges depend only on the fields above, so this can run any time after
        // bindViews.
        updateBmiSeekBar();
        applyButtonGradients();


        // After this returns, interstitialAd is non-null for onBackPressed.
        loadInterstitialAd();
    }

    /**
     * The null check covers the activity being destroyed before loadInterstitialAd has run.
     */
    @Override
    protected void onDestroy() {
        // Destroy interstitial ad
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
