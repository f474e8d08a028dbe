/*
 * Runs a saved custom workout step by step: it loads the step list and per-step durations from the
 * history database, counts down a ready phase, then plays each step either as a timed countdown or
 * as a reps step ended with the done button, with a rest countdown between steps. Three
 * CountDownTimer instances share stepIndex and the isCounting, isResting and isExercising flags,
 * which the pause, resume, back and lifecycle callbacks read to decide which timer to cancel or
 * restart. The timer callbacks chain into one another: the ready finish shows the first step, an
 * exercise finish calls nextExercise, which starts rest, and the rest finish shows the next step.
 * Speech and sound clips follow the user's two switches kept in AppPreferences.
 */
package com.talvovio.exerciseforkids;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import adapter.StepCountAdapter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import database.HistoryDatabase;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import model.CustomExercise;
import model.Exercise;

/**
 * The activity is its own speech init listener so it can be passed to the TextToSpeech
 * constructor; the callback body is empty, and speak checks only that the engine reference is not
 * null.
 */
public class ActivityCustomExerciseDetail extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Static, so one counter is shared by every instance of this activity; it is set to 0 when the
     * ready phase ends or is skipped, and the handler runnable in resumeWorkout adds 1000 to it
     * each second.
     */
    public static long elapsedMillis = 0;
    /**
     * One of each kind is held; each start method replaces its field with a new timer, and pauses
     * and stops cancel through these references.
     */
    CountDownTimer exerciseTimer, restTimer, readyTimer;


    /**
     * Holds the latest done or whistle clip; playSound, resumeWorkout and stopAll release it, and
     * onStart, playSound and resumeWorkout replace it with a new player.
     */
    MediaPlayer soundPlayer;

    public TextToSpeech textToSpeech;
    Calendar calendar;
    Format dateFormat;


    /**
     * readySeconds comes from AppPreferences; stepIndex is the step being played and indexes
     * steps, stepIds and the step counter; exerciseSeconds is the full length of the current timed
     * step; dialogStepIndex is the step shown in the detail panel and moves without changing
     * stepIndex.
     */
    int readySeconds = 0, restSeconds = 0, stepIndex = 0, exerciseSeconds = 0, dialogStepIndex = 0;
    int exerciseId = 0, horizontalProgressValue = 0;
    /**
     * restRemaining and restSecondsLeft both get the seconds left on each rest tick: the +10
     * button extends from restRemaining, resumeWorkout restarts from restSecondsLeft.
     * exerciseRemaining drops by one per exercise tick and is where the play button resumes;
     * readySecondsLeft is where a resumed ready phase restarts.
     */
    int restRemaining = 0, exerciseRemaining = 0, restSecondsLeft = 0, readySecondsLeft = 0;
    List<Exercise> steps;
    /**
     * Parallel lists: stepIds at position i is the exercise id of steps at i, and stepDurations at
     * i is its parsed duration, in the order of the custom exercise's stored id list.
     */
    List<Integer> stepIds;
    List<Integer> stepDurations;
    String currentTime;
    /**
     * Each flag is set true inside its timer's onTick, so it turns true only after that timer's
     * first tick; a reps step sets isExercising and isResting to false and starts no timer.
     */
    boolean isCounting = false, isResting = false, isExercising = false;
    TextView exerciseCountText, takeRestText, readyTimerText, readyCountDownText, readyExerciseText, horizontalCountText;
    private AdView bannerAdView;
    /**
     * Created anew on each resumeWorkout; stopAll clears its queue, which stops the elapsed-time
     * runnable.
     */
    Handler handler;
    RecyclerView stepRecycler;


    Animation slideUpAnim, slideDownAnim;

    TextView dialogSizeText, skipStepsText, horizontalTimeText, readySkipText;
    ImageView playButton, detailButton, speakButton, dialogCloseButton,
            exerciseImage, skipImage, readyImage, dialogImage, skipNextImage, skipPrevImage, doneImage, pauseHorizontalImage,
            dialogNextButton, dialogPrevButton;
    RelativeLayout countLayout, progressRelLayout;
    TextView skipTimeText;
    Button skipTimerButton, exitButton;
    LinearLayout readyLayout, skipLayout, progressLayout, mainLayout, dialogLayout, horizontalProgressLayout;
    LinearLayout readyImgLayout;
    StepCountAdapter stepAdapter;

    HistoryDatabase database;
    CustomExercise customExercise;


    ProgressBar progressBar, horizontalProgressBar;


    TextView nextText, addSecondsText;
    TextView horizontalExerciseNameText;
    TextView skipNameText, dialogTitleText, dialogDesText;


    /**
     * Created lazily by playTickSound and anew by startExerciseTimer; releaseTickSound releases it
     * but leaves the field pointing at the released player.
     */
    MediaPlayer tickPlayer = null;
    Toolbar toolbar;

    /**
     * Static so any Activity can open it; the switches start from the stored settings and nothing
     * is saved unless OK is pressed, so Cancel leaves both settings as they were. An
     * OutOfMemoryError while building or showing the dialog is caught and only printed.
     */
    public static void showSoundOptions(Activity activity) {
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(activity.getResources().getString(R.string.sound_opt));
            View dialogLayout = LayoutInflater.from(activity.getApplicationContext()).inflate(
                    R.layout.dialog_sound_option, null);
            alertDialog.setView(dialogLayout);

            TextView tv_tts = dialogLayout.findViewById(R.id.tv_tts);
            TextView tv_sound = dialogLayout.findViewById(R.id.tv_sound);

            tv_tts.setText(activity.getResources().getString(R.string.tts));
            tv_sound.setText(activity.getResources().getString(R.string.sound));

            Switch switch_mute = dialogLayout.findViewById(R.id.switch_mute);
            Switch switch_tts = dialogLayout.findViewById(R.id.switch_tts);

            // switch_tts, beside the tts label, shows the speech setting and switch_mute, beside
            // the sound label, the sound setting. OK writes each switch back to its own setting.
            boolean speechEnabled = AppPreferences.isSpeechEnabled(activity);
            boolean soundEnabled = AppPreferences.isSoundEnabled(activity);

            switch_tts.setChecked(speechEnabled);
            switch_mute.setChecked(soundEnabled);

            alertDialog.setPositiveButton(activity.getResources().getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            AppPreferences.setSpeechEnabled(activity, switch_tts.isChecked());
                            AppPreferences.setSoundEnabled(activity, switch_mute.isChecked());
                            dialog.dismiss();
                        }
                    });

            alertDialog.setNegativeButton(activity.getResources().getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            alertDialog.create().show();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once per exercise-timer tick; with sound off no player is created or started. An
     * IllegalStateException from start is caught and printed, so the tick is silent and the
     * countdown goes on.
     */
    private void playTickSound() {
        if (AppPreferences.isSoundEnabled(getApplicationContext())) {
            try {
                if (tickPlayer == null) {
                    tickPlayer = MediaPlayer.create(getApplicationContext(), R.raw.td_tick);
                }


                tickPlayer.start();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called when an exercise finishes, before each new exercise timer, in onPause and in
     * onDestroy; any exception from release is printed and ignored.
     */
    private void releaseTickSound() {
        try {
            if (tickPlayer != null) {
                tickPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Must run after bindViews, since every listener here is set on a view field that bindViews
     * fills.
     */
    private void setupClickListeners() {
        readySkipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This drops the rest of the ready countdown and starts the current step at once.
                // As at the countdown's end, workout time counts from here.
                elapsedMillis = 0;
                // skipReadyPhase cancels the ready timer and clears isCounting before the step is
                // shown, so a later resumeWorkout does not restart the countdown.
                skipReadyPhase();
                showStep(stepIndex);
            }
        });

        skipPrevImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back stops at the first step and stops the running exercise timer.
                if (stepIndex > 0) {
                    // Cancelling first keeps the old step's timer from finishing and calling
                    // nextExercise while the earlier step is on screen; showStep is called
                    // directly, so no rest runs between the two steps.
                    cancelExerciseTimer();
                    stepIndex = stepIndex - 1;
                    showStep(stepIndex);

                }

            }
        });

        // close button click event
        dialogCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resuming restarts a ready or rest countdown that showDetailDialog paused; a
                // timed step stays on the paused view that pauseWorkout showed, until play is
                // pressed.
                resumeWorkout();

                dialogLayout.startAnimation(slideDownAnim);
                dialogLayout.setVisibility(View.GONE);
            }
        });
        skipNextImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moving on by hand goes through rest like a finished step, since false reaches
                // showStepView; startRestTimer cancels the running exercise timer there, and on
                // the last step nextExercise ends the workout instead.
                nextExercise(false);
            }
        });

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();

            }
        });
        skipTimerButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // Ends rest at once: the whistle plays as when rest runs out, and the step at
                // stepIndex, already advanced by nextExercise, is shown.
                restTimer.cancel();
                playSound(2);
                showStep(stepIndex);

            }
        });
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSkipLayout();
                playButton.setVisibility(View.GONE);
                // The step resumes from the seconds left and keeps its full length as the bar
                // maximum.
                // A reps step has no timer and waits for done again.
                if (!steps.get(stepIndex).type.equals(Constants.TYPE_REPS))
                    startExerciseTimer(exerciseRemaining, exerciseSeconds);

            }
        });
        doneImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a reps step this is the only way forward; it advances through rest exactly
                // as the skip-next button does.
                nextExercise(false);

            }
        });
        detailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDetailDialog's pauseWorkout also shows the paused view when no ready or rest
                // countdown is running, so after the panel closes the play button resumes from
                // exerciseRemaining.
                cancelExerciseTimer();
                dialogStepIndex = stepIndex;
                showDetailDialog();
            }
        });
        speakButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSoundOptions(ActivityCustomExerciseDetail.this);
            }
        });
        skipNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This opens the panel on the current step, as the info button does.
                dialogStepIndex = stepIndex;
                showDetailDialog();
            }
        });
        dialogNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel arrows page only through dialogStepIndex, so browsing never changes
                // the step being played.
                nextStep();
            }
        });
        dialogPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                previousStep();
            }
        });

        pauseHorizontalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only cancels: exerciseRemaining keeps the count the last tick left, and
                // showStepView(true) shows the play button that resumes from it.
                cancelExerciseTimer();
                showStepView(true);

            }
        });
        addSecondsText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rest restarts from the seconds left plus ten, and startRestTimer resets the
                // bar maximum to that sum: with 12 seconds left, a 22-second timer starts and the
                // bar's maximum becomes 22.
                restTimer.cancel();
                startRestTimer(restRemaining + 10);
            }
        });
    }

    private void hideSkipLayout() {
        skipLayout.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops whatever is running without changing the phase flags, so resumeWorkout can tell what
     * to restart. When neither the ready nor the rest countdown is ticking, which covers both a
     * timed and a reps step, the pause button's handler also shows the paused view with its play
     * button.
     */
    private void pauseWorkout() {
        try {
            if (!(isResting || isCounting)) {
                pauseHorizontalImage.performClick();
            }
            if (restTimer != null)
                restTimer.cancel();
            if (readyTimer != null)
                readyTimer.cancel();

            cancelExerciseTimer();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onCreate calls this before setupClickListeners, setupStepAdapter and startReadyTimer, which
     * all use the view fields set here.
     */
    private void bindViews() {
        slideUpAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
        slideDownAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);


        readyLayout = findViewById(R.id.layout_ready);
        stepRecycler = findViewById(R.id.recStepCount);
        readyImgLayout = findViewById(R.id.layout_ready_img);

        toolbar = findViewById(R.id.toolbar);
        skipLayout = findViewById(R.id.layout_skip);
        progressLayout = findViewById(R.id.layout_progress);
        mainLayout = findViewById(R.id.layout_main);
        dialogLayout = findViewById(R.id.layout_dialog);
        LinearLayout layout_skip_dialog = findViewById(R.id.layout_skip_dialog);
        horizontalProgressLayout = findViewById(R.id.layout_horizontal_progress);


        readyTimerText = findViewById(R.id.tv_ready_timer);
        readyCountDownText = findViewById(R.id.tv_ready_count_down);
        countLayout = findViewById(R.id.layout_tv_count);
        readyExerciseText = findViewById(R.id.tv_ready_exercise);
        takeRestText = findViewById(R.id.tv_take_rest);

        skipNameText = findViewById(R.id.tv_skip_name);
        dialogTitleText = findViewById(R.id.tv_dialog_title);
        dialogDesText = findViewById(R.id.tv_dialog_des);
        skipTimeText = findViewById(R.id.tv_skip_time);
        horizontalExerciseNameText = findViewById(R.id.tv_horizontal_exercise_name);


        readyImage = findViewById(R.id.img_ready);
        dialogImage = findViewById(R.id.img_dialog_main);
        pauseHorizontalImage = findViewById(R.id.img_pause_horizontal);
        detailButton = findViewById(R.id.btn_detail);
        speakButton = findViewById(R.id.btn_speak);
        dialogCloseButton = findViewById(R.id.btn_dialog_close);
        exerciseImage = findViewById(R.id.img_exercise);
        playButton = findViewById(R.id.btn_play);
        skipImage = findViewById(R.id.img_skip);
        readySkipText = findViewById(R.id.btn_ready_skip);


        skipTimerButton = findViewById(R.id.skip_timer);
        exitButton = findViewById(R.id.btn_exit);

        progressBar = findViewById(R.id.progressBar);
        horizontalProgressBar = findViewById(R.id.horizontal_progress);
        TextView tvExercise = findViewById(R.id.tv_exercise);
        readyExerciseText = findViewById(R.id.tv_ready_exercise);
        exerciseCountText = findViewById(R.id.tv_exercise_count);
        horizontalCountText = findViewById(R.id.tv_horizontal_count);

        skipPrevImage = findViewById(R.id.img_skip_prev);
        skipNextImage = findViewById(R.id.img_skip_next);

        dialogSizeText = findViewById(R.id.dialog_tv_size);
        dialogPrevButton = findViewById(R.id.dialog_btn_prev);

        dialogNextButton = findViewById(R.id.dialog_btn_next);
        nextText = findViewById(R.id.tv_next);
        addSecondsText = findViewById(R.id.tv_add_sec);
        skipStepsText = findViewById(R.id.tv_skip_steps);

        doneImage = findViewById(R.id.imgDone);
        progressRelLayout = findViewById(R.id.relProgress);
        horizontalTimeText = findViewById(R.id.tv_horizontal_time);
        horizontalTimeText.setVisibility(View.GONE);

    }

    /**
     * Pads to two characters for the mm:ss display: 7 gives "07" and 12 gives "12"; the inputs
     * here are whole minutes and seconds left, never negative.
     */
    public static String twoDigits(int n) {
        return (n >= 10) ? Integer.toString(n) : String.format("0%s", Integer.toString(n));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Back acts on what is on screen: an open detail panel is closed, a paused view is resumed
     * through play, and otherwise everything is stopped before the exit prompt, whose Cancel
     * restarts it.
     */
    @Override
    public void onBackPressed() {
        if (dialogLayout.getVisibility() == View.VISIBLE) {
            dialogCloseButton.performClick();
        } else if (playButton.getVisibility() == View.VISIBLE) {
            playButton.performClick();
        } else {
            stopAll();
            showExitDialog();
        }

    }

    @SuppressLint("SimpleDateFormat")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: loadSteps fills steps before the first step is read below, and bindViews
        // runs before the listeners, the adapter and the ready timer. The workout needs at least
        // one step, since the first entry of steps is read without a check.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise_detail_custom);
        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no id.
        exerciseId = intent.getIntExtra(Constants.CUSTOM_EXERCISE_ID, 0);
        MobileAds.initialize(this);
        steps = new ArrayList<>();
        soundPlayer = new MediaPlayer();
        getSharedPreferences(AppPreferences.PREFS_NAME, MODE_PRIVATE);
        database = HistoryDatabase.getInstance(getApplicationContext());
        new ArrayList<>();
        loadSteps();

        calendar = java.util.Calendar.getInstance();//get current date
        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT);
        String date1 = dateFormat.format(calendar.getTime());//format current date
        bindViews();
        textToSpeech = new TextToSpeech(this, this);
        setupClickListeners();
        setupStepAdapter(stepIndex);

        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        currentTime = sdf.format(new Date());
        Log.e("time1==", "" + currentTime);

        // The ready screen previews the first step: its GIF from IMAGE_PATH plus its image name,
        // or the ge1 drawable when the name is empty, and its name.
        readySeconds = AppPreferences.getReadyTime(getApplicationContext());/* Reading the current setting from app preferences */

        (!TextUtils.isEmpty(steps.get(0).image)
                ? Glide.with(getApplicationContext()).asGif().load(Constants.IMAGE_PATH + steps.get(0).image)
                : Glide.with(getApplicationContext()).asGif().load(R.drawable.ge1)).into(readyImage);
        readyExerciseText.setText(steps.get(0).name);
        // The first step is shown from this timer's onFinish or from the ready skip text, not
        // directly from onCreate.
        startReadyTimer(readySeconds); /* timer to countdown till workout starts */
        setupPlayButton();

        setSupportActionBar(toolbar);
        loadBannerAd();
        ActionBar actionBar = getSupportActionBar();
        // requireNonNull throws at once if the activity has no action bar, before setTitle is
        // reached.
        Objects.requireNonNull(actionBar).setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(customExercise.title);
        // The toolbar's up arrow goes through the same back logic as the device back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A fresh Handler posts this phrase, so stopAll, which clears only the handler field's
        // queue, does not cancel it.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                speak(getResources().getString(R.string.readytogo) + steps.get(0).name, false);
            }
        }, Constants.READY_SPEAK_DELAY);


    }

    /**
     * stopAll cancels the timers and releases soundPlayer before the tick player is released and
     * the speech engine is shut down.
     */
    @Override
    protected void onDestroy() {
        stopAll();
        releaseTickSound();
        if (textToSpeech != null)
            textToSpeech.shutdown();
        super.onDestroy();
    }


    @Override
    public void onInit(int status) {

    }

    /**
     * Leaving the screen pauses everything and releases the tick clip; the phase flags are kept so
     * onResume can restart a ready or rest countdown.
     */
    @Override
    protected void onPause() {
        super.onPause();
        releaseTickSound();
        pauseWorkout();
    }

    /**
     * Also runs right after onCreate and onStart, so the elapsed-time runnable starts here each
     * time the screen returns; a timed step is not restarted and waits for play.
     */
    @Override
    protected void onResume() {
        super.onResume();
        resumeWorkout();
    }

    /**
     * onStop's stopAll released the previous sound player, so each return to the visible state
     * gets a new one.
     */
    @Override
    protected void onStart() {
        super.onStart();
        soundPlayer = new MediaPlayer();
    }

    /**
     * stopAll also clears the handler's queue, so elapsedMillis stops growing while the screen is
     * hidden.
     */
    @Override
    protected void onStop() {
        stopAll();
        super.onStop();
    }

    /**
     * A ready countdown restarts from readySecondsLeft and a rest from restSecondsLeft with the
     * rest panel shown again; a timed or reps step is left as it is.
     */
    private void resumeWorkout() {
        try {

            // Releasing before replacing keeps only one sound player held.
            soundPlayer.release();
            soundPlayer = new MediaPlayer();
            if (isCounting) {
                startReadyTimer(readySecondsLeft);
            }
            if (isResting) {
                showSkipLayout();
                startRestTimer(restSecondsLeft);
            }
            // counts the elapsed workout time once per second
            if (handler != null)
                handler.removeCallbacksAndMessages(null);
            handler = new Handler();
            // The runnable reposts itself every second and adds 1000 to elapsedMillis, until
            // stopAll clears this handler's queue.
            // Each resume clears the last handler's queue first.
            handler.postDelayed(new Runnable() {
                public void run() {
                    elapsedMillis += 1000;
                    handler.postDelayed(this, 1000);
                }
            }, 1000);

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * SRC_IN keeps the icon's shape and paints it in the primary colour, on a white oval
     * background.
     */
    private void setupPlayButton() {

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(Color.WHITE);

        Drawable playIcon = ContextCompat.getDrawable(getApplicationContext(), R.drawable.ic_play_arrow_black_24dp);
        Objects.requireNonNull(playIcon).setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);

        playButton.setBackground(background);
        playButton.setImageDrawable(playIcon);
        readySkipText.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
    }


    /**
     * Stops at the last step: with 5 steps dialogStepIndex goes no higher than 4, and the panel is
     * redrawn only when the index moves.
     */
    private void nextStep() {
        if (dialogStepIndex < steps.size() - 1) {
            dialogStepIndex = dialogStepIndex + 1;
            updateDialogView();
        }
    }


    /**
     * Loads the Audience Network banner ad into the banner container.
     */
    private void loadBannerAd() {

        // The SDK is initialized before the AdView is made, and the view is placed in its
        // container before the load request.
        AudienceNetworkAds.initialize(this);
        bannerAdView = new AdView(this, getString(R.string.FacebookBanner), AdSize.BANNER_HEIGHT_50);
        LinearLayout adContainer = findViewById(R.id.banner_Ads7);
        adContainer.addView(bannerAdView);
        bannerAdView.loadAd();


    }

    /**
     * The rest or paused panel is hidden first so the main view sits behind the prompt; Yes
     * finishes the activity without the completion prompt.
     */
    public void showExitDialog() {
        hideSkipLayout();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.exit_exercise_msg));

        alertDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                ActivityCustomExerciseDetail.this.finish();
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling resumes what was stopped: a timed step from exerciseRemaining
                // through the play button's handler, otherwise the ready countdown or rest
                // through resumeWorkout; a reps step waits for done.
                if (isExercising) {
                    playButton.performClick();
                } else {
                    resumeWorkout();
                }
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public void showSkipLayout() {
        skipLayout.setVisibility(View.VISIBLE);
    }

    /**
     * QUEUE_FLUSH drops whatever is queued or being spoken, so each call replaces the previous
     * phrase. With hasDelay the phrase is spoken one second later, but the speech setting is
     * checked now, not when it plays.
     */
    public void speak(final String text, boolean hasDelay) {
        try {
            if (AppPreferences.isSpeechEnabled(getApplicationContext())
                    && textToSpeech != null) {
                if (hasDelay) {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                        }
                    }, 1000);

                } else {
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
                }
            }
        } catch (NullPointerException | OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing before the first exercise timer exists; cancelling leaves exerciseRemaining as
     * the last tick set it.
     */
    public void cancelExerciseTimer() {
        if (exerciseTimer != null)
            exerciseTimer.cancel();
    }

    /**
     * Cancels the ready and rest timers, turns a ticking timed step into the paused view, releases
     * soundPlayer and clears the elapsed-time queue. isCounting and isResting are kept, so a later
     * resumeWorkout restarts those countdowns; handler is expected to exist already, as
     * resumeWorkout creates it.
     */
    public void stopAll() {
        if (readyTimer != null)
            readyTimer.cancel();
        if (restTimer != null)
            restTimer.cancel();
        if (isExercising) {
            cancelExerciseTimer();
            showStepView(true);
        }
        soundPlayer.release();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Expects readyTimer to be set, which startReadyTimer in onCreate does; clearing isCounting
     * keeps resumeWorkout from restarting the ready countdown.
     */
    public void skipReadyPhase() {
        readyTimer.cancel();
        isCounting = false;
        readyLayout.setVisibility(View.GONE);
        readyImgLayout.setVisibility(View.GONE);
        readyTimerText.setVisibility(View.GONE);

        exerciseImage.setVisibility(View.VISIBLE);
    }


    /**
     * The GMT zone makes the millisecond count read as a plain duration with no local offset:
     * 90000 gives 01:30. Only minutes and seconds are printed, so whole hours do not show.
     */
    public String formatTime(long millis) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(new Date(millis));
    }

    /**
     * 1 selects the done clip and 2 the whistle, the only two values passed in this class. The
     * clip is created even with sound off, so the field holds the latest player for the next
     * release, but it is started only when sound is enabled.
     */
    public void playSound(int sound) {

        try {
            soundPlayer.release();

            soundPlayer = new MediaPlayer();

            if (sound == 1) {
                soundPlayer.release();
                soundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.done);


            } else if (sound == 2) {
                soundPlayer.release();
                soundPlayer = MediaPlayer.create(getApplicationContext(), R.raw.whistle);

            }
            if (AppPreferences.isSoundEnabled(getApplicationContext()))
                soundPlayer.start();


        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * It does not cancel an earlier ready timer; when resumeWorkout calls it, pauseWorkout or
     * stopAll has already cancelled that one.
     */
    public void startReadyTimer(int seconds) {

        readyTimer = new CountDownTimer(seconds * 1000, 1000) {


            @SuppressLint("SetTextI18n")
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, rounded down, are what a resumed ready phase restarts from.
                readySecondsLeft = (int) (millisUntilFinished / 1000);
                isCounting = true;
                // For 75400 ms left, minutes is 1 and seconds is 75 minus 60, that is 15, shown as
                // 01:15.
                int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished);
                int seconds = (int) (TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(minutes));
                String mm = twoDigits(minutes);
                String ss = twoDigits(seconds);

                readyTimerText.setText(mm + ":" + ss);

                long secondsReversed = millisUntilFinished / 1000;
                int seconds_int = (int) secondsReversed;

                // In the last three seconds the count is spoken and shown, so 3, 2 and 1 each
                // reach both; a tick below one second only keeps the count layout visible.
                if (seconds_int <= 3) {
                    String textString = String.valueOf(secondsReversed);
                    if (seconds_int > 0) {
                        speak(textString, false);
                        readyCountDownText.setText(textString);

                    }
                    countLayout.setVisibility(View.VISIBLE);
                }

            }

            // Ending the countdown resets the workout clock, hides the ready screen and shows the
            // step at stepIndex.
            public void onFinish() {
                readySecondsLeft = 0;
                isCounting = false;
                elapsedMillis = 0;
                skipReadyPhase();
                detailButton.setVisibility(View.VISIBLE);
                showStep(stepIndex); /* show the first step when ready timer finishes */

            }
        }.start();

    }

    /**
     * Displays a step along with information and prepares for countdown
     */
    @SuppressLint("SetTextI18n")
    public void showStep(int indexPos) {
        // Any open panel, rest, paused or detail, is hidden and the main view shown before
        // showExercise starts the step; rest finish and the skip-timer button come here after
        // stepIndex was advanced.
        try {
            skipLayout.setVisibility(View.GONE);


            if (dialogLayout.getVisibility() == View.VISIBLE) {
                dialogLayout.setVisibility(View.GONE);
            }
            if (mainLayout.getVisibility() == View.GONE) {
                mainLayout.setVisibility(View.VISIBLE);
            }


            detailButton.setVisibility(View.VISIBLE);
            horizontalProgressLayout.setVisibility(View.GONE);
            horizontalProgressLayout.setVisibility(View.VISIBLE);
            showExercise(indexPos);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    /**
     * Real line breaks and the two-character sequence backslash-n in a description both become
     * <br/> before Html.fromHtml, so either form breaks the line. The counter is one-based:
     * dialogStepIndex 2 of 5 steps shows 3/5.
     */
    public void updateDialogView() {
        try {

            dialogTitleText.setText(steps.get(dialogStepIndex).name);
            dialogDesText.setText(Html.fromHtml(steps.get(dialogStepIndex).description.replace("\n", "<br/>").replace("\\n", "<br/>")));
            dialogSizeText.setText(String.valueOf((dialogStepIndex + 1) + "/" + steps.size()));

            if (!TextUtils.isEmpty(steps.get(dialogStepIndex).image)) {
                Glide.with(getApplicationContext()).load(Constants.IMAGE_PATH + steps.get(dialogStepIndex).image).into(dialogImage);
            } else {
                Glide.with(getApplicationContext()).load(R.drawable.ge1).into(dialogImage);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }


    /**
     * The parameter hides the stepIndex field, so everything here uses the index passed in. The
     * duration is read again from the database: for a reps step it is the rep count shown with its
     * suffix and the done button replaces the progress area; for a timed step it is the length in
     * seconds, used as both countdown and bar maximum.
     */
    public void showExercise(final int stepIndex) {

        try {
            speak(steps.get(stepIndex).name, true);
            int duration = Integer.parseInt(database.getCustomExerciseStep(stepIds.get(stepIndex), exerciseId).duration);
            if (steps.get(stepIndex).type.equals(Constants.TYPE_REPS)) {
                progressRelLayout.setVisibility(View.GONE);
                doneImage.setVisibility(View.VISIBLE);
                isExercising = false;
                isResting = false;
                horizontalCountText.setText(String.valueOf(duration + " " + getResources().getString(R.string.txt_r)));
            } else {
                exerciseSeconds = duration;
                startExerciseTimer(duration, duration);
            }

            exerciseCountText.setText(String.valueOf((stepIndex + 1) + "/" + steps.size()));
            if (!TextUtils.isEmpty(steps.get(stepIndex).image)) {
                Glide.with(getApplicationContext()).asGif().load(Constants.IMAGE_PATH + steps.get(stepIndex).image).into(exerciseImage);
            } else {
                Glide.with(getApplicationContext()).asGif().load(R.drawable.ge1).into(exerciseImage);
            }

            horizontalExerciseNameText.setText(String.valueOf(steps.get(stepIndex).name));

        } catch (Resources.NotFoundException e) {

            e.printStackTrace();
        }

    }

    /**
     * Parses the stored id list as a JSON array of integers, so [4,9,2] gives three steps in that
     * order, then fetches each exercise and its duration for this custom exercise. A null parse
     * result or an empty list leaves steps empty. A duration that is not a whole number makes
     * Integer.parseInt throw NumberFormatException, which is not caught here.
     */
    private void loadSteps() {
        stepDurations = new ArrayList<>();
        stepIds = new ArrayList<>();
        customExercise = database.getCustomExercise(exerciseId);
        stepIds = new Gson().fromJson(customExercise.exerciseIds, new TypeToken<List<Integer>>() {
        }.getType());

        if (stepIds != null && stepIds.size() > 0) {
            for (int n = 0; n < stepIds.size(); n++) {
                Exercise newStep = database.getExercise(stepIds.get(n));
                steps.add(newStep);
                int duration = Integer.parseInt(database.getCustomExerciseStep(stepIds.get(n), exerciseId).duration);
                stepDurations.add(duration);

            }
        }
    }

    /**
     * A new adapter is built on each step change with the step count and the given index; the list
     * scrolls to the stepIndex field, not the parameter, so at the end of a 5-step workout the
     * index passed is 5 while the scroll goes to 4.
     */
    private void setupStepAdapter(int index) {
        stepAdapter = new StepCountAdapter(steps.size(), this, index);

        stepRecycler.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        stepRecycler.setAdapter(stepAdapter);
        stepRecycler.scrollToPosition(stepIndex);
        stepAdapter.notifyDataSetChanged();

    }

    public void previousStep() {
        if (dialogStepIndex > 0) {
            dialogStepIndex = dialogStepIndex - 1;
            updateDialogView();
        }
    }

    /**
     * exerciseSeconds is the countdown length and exerciseProgress the bar maximum: a fresh step
     * passes the same value twice, the play button passes exerciseRemaining and the full length.
     * The parameter hides the field of the same name, which is why onFinish reaches the field
     * through ActivityCustomExerciseDetail.this.
     */
    public void startExerciseTimer(final int exerciseSeconds, int exerciseProgress) {
        // A new tick player is made for every exercise countdown; the previous one is released
        // first.
        releaseTickSound();
        tickPlayer = MediaPlayer.create(
                getApplicationContext(), R.raw.td_tick);
        horizontalProgressBar.setMax(exerciseProgress);
        progressRelLayout.setVisibility(View.VISIBLE);
        doneImage.setVisibility(View.GONE);
        // Cancelling any previous exercise timer keeps two countdowns from ticking at once and
        // both calling nextExercise.
        cancelExerciseTimer();
        exerciseRemaining = exerciseSeconds;
        exerciseTimer = new CountDownTimer(exerciseSeconds * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The bar shows seconds done: resuming a 30-second step with 12 left, the first
                // tick makes exerciseRemaining 11 and the bar 19 of 30.
                exerciseRemaining = exerciseRemaining - 1;
                horizontalProgressValue = exerciseProgress - exerciseRemaining;
                // Holds the time left, formatted, so the text reads like 00:12/00:30 with 12 of 30
                // seconds left.
                String elapsed = formatTime(millisUntilFinished);

                horizontalCountText.setText(elapsed + "/" + formatTime(exerciseProgress * 1000));
                horizontalProgressBar.setProgress(horizontalProgressValue);
                isExercising = true;
                isResting = false;
                playTickSound();


            }

            // The done clip plays and the bar is filled to the step's full length before
            // nextExercise starts rest for the next step or ends the workout.
            @Override
            public void onFinish() {
                releaseTickSound();
                try {
                    playSound(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                horizontalProgressBar.setProgress(ActivityCustomExerciseDetail.this.exerciseSeconds);
                nextExercise(false);
                cancelExerciseTimer();
                isExercising = false;
            }
        }.start();
    }

    /**
     * With skip true this is the paused view of the current step, with play and exit buttons and
     * no timer; with false it is the rest view, which reads the rest time from AppPreferences,
     * starts the rest countdown and previews the step at stepIndex, already advanced by
     * nextExercise. Both show the step's duration with the reps or seconds suffix by its type.
     */
    @SuppressLint("SetTextI18n")
    public void showStepView(boolean skip) {
        showSkipLayout();
        int restTime;
        if (skip) {

            progressLayout.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
            takeRestText.setVisibility(View.GONE);
            exitButton.setVisibility(View.VISIBLE);
            skipTimerButton.setVisibility(View.GONE);
            nextText.setText(getResources().getString(R.string.current_step));
            skipNameText.setText(steps.get(stepIndex).name);
            int duration = Integer.parseInt(database.getCustomExerciseStep(stepIds.get(stepIndex), exerciseId).duration);
            if (steps.get(stepIndex).type.equals(Constants.TYPE_REPS)) {
                skipStepsText.setText(String.valueOf(duration + " " + getResources().getString(R.string.reps)));
            } else {
                skipStepsText.setText(String.valueOf(duration + " " + getResources().getString(R.string.sec)));
            }
            if (TextUtils.isEmpty(steps.get(stepIndex).image)) {
                Glide.with(getApplicationContext()).load(R.drawable.ge1).into(skipImage);
            } else {
                Glide.with(getApplicationContext()).load(Constants.IMAGE_PATH + steps.get(stepIndex).image).into(skipImage);
            }
        } else {
            speak("take a rest", true);
            playButton.setVisibility(View.GONE);
            takeRestText.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.VISIBLE);
            exitButton.setVisibility(View.GONE);
            skipTimerButton.setVisibility(View.VISIBLE);
            restTime = AppPreferences.getRestTime(getApplicationContext()); /* Reading the current setting from app preferences */

            restSeconds = restTime;
            restRemaining = 0;
            nextText.setText(getResources().getString(R.string.next));


            progressBar.setMax(restSeconds);


            startRestTimer(restSeconds);
            speak("Next " + steps.get(stepIndex).name, true);
            skipNameText.setText(steps.get(stepIndex).name);
            int duration = Integer.parseInt(database.getCustomExerciseStep(stepIds.get(stepIndex), exerciseId).duration);
            if (steps.get(stepIndex).type.equals(Constants.TYPE_REPS)) {
                skipStepsText.setText(String.valueOf(duration + " " + getResources().getString(R.string.reps)));
            } else {
                skipStepsText.setText(String.valueOf(duration + " " + getResources().getString(R.string.sec)));
            }
            if (TextUtils.isEmpty(steps.get(stepIndex).image)) {
                Glide.with(getApplicationContext()).load(R.drawable.ge1).into(skipImage);
            } else {
                Glide.with(getApplicationContext()).load(Constants.IMAGE_PATH + steps.get(stepIndex).image).into(skipImage);
            }

        }


    }

    /**
     * Cancels any rest and exercise timer first, so only one countdown runs; the bar falls with
     * the seconds left, its maximum being the length passed in.
     */
    public void startRestTimer(final int seconds) {
        progressBar.setMax(seconds);
        try {
            if (restTimer != null)
                restTimer.cancel();
            cancelExerciseTimer();
            restRemaining = 0;
            restTimer = new CountDownTimer(seconds * 1000, 1000) {
                @SuppressLint("SetTextI18n")
                @Override
                public void onTick(long millisUntilFinished) {


                    restSecondsLeft = (int) (millisUntilFinished / 1000);

                    restRemaining = restSecondsLeft;

                    skipTimeText.setText("" + restSecondsLeft);
                    progressBar.setProgress(restSecondsLeft);
                    isResting = true;
                    isExercising = false;

                    if (restRemaining == 0) {
                        isResting = false;
                    }


                }

                // The whistle marks the end of rest, and the step at stepIndex, already the next
                // one, is shown.
                @Override
                public void onFinish() {
                    isResting = false;
                    playSound(2);
                    showStep(stepIndex);

                }
            }.start();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Advances stepIndex and shows rest for the new step when skip is false or the paused view
     * when true; every caller here passes false. After the last step everything is stopped and the
     * completion prompt is shown, so with 5 steps the prompt comes once step index 4 is done.
     */
    public void nextExercise(boolean skip) {
        try {
            if (stepIndex < steps.size() - 1) {

                Log.e("in1==", "true");

                this.stepIndex = stepIndex + 1;
                setupStepAdapter(stepIndex);
                showStepView(skip);
            } else {
                setupStepAdapter(stepIndex + 1);
                stopAll();
                showCompletionDialog();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    /**
     * Not cancelable, so one of the two buttons must be chosen. Repeat starts a new instance of
     * this activity with the same id and finishes this one, so the workout begins again from the
     * ready phase.
     */
    public void showCompletionDialog() {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getResources().getString(R.string.complete_workout));
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getResources().getString(R.string.finish_workout));
        alertDialog.setPositiveButton(getResources().getString(R.string.repeat), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {


                Intent intent = new Intent(ActivityCustomExerciseDetail.this.getApplicationContext(), ActivityCustomExerciseDetail.class);
                intent.putExtra(Constants.CUSTOM_EXERCISE_ID, exerciseId);
                startActivity(intent);
                dialog.dismiss();
                finish();
            }
        });
        alertDialog.setNegativeButton(getResources().getString(R.string.finish),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish(); /* finish the activity */

                    }
                });
        alertDialog.show();

    }

    /**
     * Pauses first so the countdowns stop while the panel is open, then slides it up on the step
     * at dialogStepIndex, which both callers set to stepIndex beforehand.
     */
    @SuppressLint("SetTextI18n")
    public void showDetailDialog() {
        pauseWorkout();
        dialogLayout.setVisibility(View.VISIBLE);
        dialogLayout.startAnimation(slideUpAnim);
        updateDialogView();

    }

}
