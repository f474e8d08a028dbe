/*
 * Robolectric tests of the custom workout player, driven through fields and views the activity
 * exposes. setUp resets the database singleton and the player's static elapsed time, then seeds
 * exercise 1 as timed and exercise 2 as reps, plus two workouts listing them in opposite order.
 * Each test launches the activity with a workout id and moves the paused main looper clock forward
 * in whole seconds with idle. With the default 10 s ready and 20 s rest, workout 1 leaves the
 * ready card at 10 s, finishes its timed step at 40 s and starts the reps step at 60 s.
 */
package com.talvovio.exerciseforkids;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import com.facebook.ads.AdView;
import database.HistoryDatabase;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The custom workout player: workout 1 is [30 s timed, 12 reps], workout 2 the reverse. */
@RunWith(RobolectricTestRunner.class)
public class ActivityCustomExerciseDetailTest {
    static final String JUMPING_JACKS = "Jumping Jacks", SQUATS = "Squats";
    final Context ctx = RuntimeEnvironment.getApplication();
    ActivityController<ActivityCustomExerciseDetail> c;
    ActivityCustomExerciseDetail a;

    @Before
    public void setUp() throws Exception {
        // Every media player reports a 100 ms clip with no preparation delay, so sounds can start
        // and finish under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // Clearing the singleton by reflection makes getInstance build a new helper on this test's
        // application instead of reusing one left from an earlier test.
        Field f = HistoryDatabase.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        ActivityCustomExerciseDetail.elapsedMillis = 0;
        SQLiteDatabase db = HistoryDatabase.getInstance(ctx).getWritableDatabase();
        row(db, "exercises", "id", "1", "name", JUMPING_JACKS, "description", "Jump", "image", "", "type", "time");
        row(db, "exercises", "id", "2", "name", SQUATS, "description", "Bend", "image", "", "type", "reps");
        row(db, "custom_workouts", "id", "1", "title", "Morning", "exercise_ids", "[1,2]");
        row(db, "custom_workouts", "id", "2", "title", "Evening", "exercise_ids", "[2,1]");
        // Steps are looked up by exercise and workout together, so each workout needs its own rows
        // even though the durations are the same.
        for (String w : new String[]{"1", "2"}) {
            row(db, "custom_workout_steps", "exercise_id", "1", "workout_id", w, "duration", "30");
            row(db, "custom_workout_steps", "exercise_id", "2", "workout_id", w, "duration", "12");
        }
    }

    /**
     * Takes alternating column and value strings, e.g. "id", "1", "name", "Squats", and an odd
     * count throws on the missing value. Numbers go in as text, which INTEGER columns store as
     * integers.
     */
    static void row(SQLiteDatabase db, String table, String... kv) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < kv.length; i += 2) v.put(kv[i], kv[i + 1]);
        db.insert(table, null, v);
    }

    void start(int id) {
        start(new Intent(ctx, ActivityCustomExerciseDetail.class).putExtra(Constants.CUSTOM_EXERCISE_ID, id));
    }

    void start(Intent i) {
        c = Robolectric.buildActivity(ActivityCustomExerciseDetail.class, i).setup();
        a = c.get();
    }

    static void idle(int s) {
        // The paused looper runs nothing until told to; this moves its clock forward and runs
        // every task due by then.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
    }

    static String text(TextView v) {
        return v.getText().toString();
    }

    static boolean visible(View v) {
        return v.getVisibility() == View.VISIBLE;
    }

    static boolean played(MediaPlayer p) {
        ShadowMediaPlayer.State s = shadowOf(p).getState();
        // A 100 ms clip may already have finished when checked, so a completed player also counts
        // as played.
        return s == STARTED || s == PLAYBACK_COMPLETED;
    }

    static void glide(ImageView v) throws InterruptedException { // Glide decodes off the main thread
        // Polls up to 500 rounds with a 10 ms sleep, about five seconds of real time, running
        // posted main-thread work each round before asserting the image arrived.
        for (int i = 0; i < 500 && v.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(v.getDrawable());
    }

    static List<String> spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getSpokenTextList();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle(0);
    }

    @Test
    public void playsWorkoutThroughAndRepeats() throws Exception {
        start(1);
        assertEquals("Morning", String.valueOf(a.toolbar.getTitle()));
        assertEquals(JUMPING_JACKS, text(a.readyExerciseText));
        glide(a.readyImage);
        // Nine seconds into the 10 s ready count, one second is left, and the spoken list holds
        // the greeting plus the last three counts.
        idle(9);
        assertTrue(visible(a.readyLayout));
        assertEquals("1", text(a.readyCountDownText));
        assertEquals(Arrays.asList(a.getString(R.string.readytogo) + JUMPING_JACKS, "3", "2", "1"), spoken());
        idle(11); // ready over at 10 s, then 10 s of the timed step
        assertFalse(visible(a.readyLayout));
        assertEquals(JUMPING_JACKS, text(a.horizontalExerciseNameText));
        // At 20 s, 10 s of the 30 s step have run, so 20 are shown as left, and the progress may
        // be one off from 10 either way.
        assertEquals("00:20/00:30", text(a.horizontalCountText));
        assertEquals(30, a.horizontalProgressBar.getMax());
        assertTrue(Math.abs(a.horizontalProgressBar.getProgress() - 10) <= 1);
        assertTrue(played(a.tickPlayer));
        assertFalse(played(a.soundPlayer));
        idle(20); // step over: done sound, rest previewing the next step
        assertTrue(played(a.soundPlayer));
        MediaPlayer done = a.soundPlayer;
        assertTrue(visible(a.skipLayout) && visible(a.skipTimerButton));
        assertEquals(a.getString(R.string.next), text(a.nextText));
        assertEquals(SQUATS, text(a.skipNameText));
        assertEquals("12 reps", text(a.skipStepsText));
        // The rest card shows the default 20 s rest and previews Squats as 12 reps.
        assertEquals("20", text(a.skipTimeText));
        glide(a.skipImage);
        idle(20); // rest over: whistle, reps step
        // The whistle at the end of rest is a new player, not the one that played the done sound.
        assertNotSame(done, a.soundPlayer);
        assertTrue(played(a.soundPlayer));
        assertTrue(spoken().contains("Next " + SQUATS));
        assertFalse(visible(a.skipLayout));
        // A reps step shows its count, hides the progress area and waits on the done image.
        assertEquals("12 r", text(a.horizontalCountText));
        assertEquals("2/2", text(a.exerciseCountText));
        assertTrue(visible(a.doneImage) && !visible(a.progressRelLayout));
        a.doneImage.performClick();
        assertTrue(dialog().isShowing());
        // Confirming the finish dialog closes this activity and starts the same activity again,
        // and that intent replays workout 1 from its ready card.
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
        Intent again = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityCustomExerciseDetail.class.getName(), again.getComponent().getClassName());
        start(again);
        assertTrue(visible(a.readyLayout));
        assertEquals(JUMPING_JACKS, text(a.readyExerciseText));
        assertEquals("Morning", String.valueOf(a.toolbar.getTitle()));
        idle(10);
        assertEquals("00:30/00:30", text(a.horizontalCountText));
    }

    @Test
    public void skipNextPreviousSkipRestAddTenSecondsAndDone() {
        start(1);
        // Skipping the ready card starts the first step at once with its full time.
        a.readySkipText.performClick();
        idle(0);
        assertFalse(visible(a.readyLayout));
        assertEquals("00:30/00:30", text(a.horizontalCountText));
        a.skipNextImage.performClick();
        idle(0);
        assertTrue(visible(a.skipLayout));
        assertEquals(SQUATS, text(a.skipNameText));
        a.skipTimerButton.performClick();
        idle(0);
        assertTrue(played(a.soundPlayer));
        assertFalse(visible(a.skipLayout));
        assertEquals("12 r", text(a.horizontalCountText));
        // Going back from the second step restores the first step with its full 30 s.
        a.skipPrevImage.performClick();
        idle(0);
        assertEquals(JUMPING_JACKS, text(a.horizontalExerciseNameText));
        assertEquals("1/2", text(a.exerciseCountText));
        assertEquals("00:30/00:30", text(a.horizontalCountText));
        a.skipNextImage.performClick();
        idle(5);
        assertEquals("15", text(a.skipTimeText));
        // Five seconds into the 20 s rest, 15 are left. Adding ten makes 25, and the rest bar's
        // maximum becomes that 25 rather than 20 plus 10.
        a.addSecondsText.performClick();
        idle(0);
        assertEquals("25", text(a.skipTimeText));
        assertEquals(25, a.progressBar.getMax());
        idle(24);
        assertTrue(visible(a.skipLayout));
        a.skipTimerButton.performClick();
        a.doneImage.performClick();
        idle(0);
        assertTrue(dialog().isShowing());
    }

    @Test
    public void pauseResumeAndExit() {
        start(1);
        a.readySkipText.performClick();
        idle(5);
        a.pauseHorizontalImage.performClick();
        // While paused, 40 s pass without the step moving: it still shows 25 left, and the card
        // labels it as the current step.
        idle(40);
        assertTrue(visible(a.skipLayout) && visible(a.playButton) && visible(a.exitButton) && !visible(a.skipTimerButton));
        assertEquals(a.getString(R.string.current_step), text(a.nextText));
        assertEquals(JUMPING_JACKS, text(a.skipNameText));
        assertEquals("30 sec", text(a.skipStepsText));
        assertEquals("00:25/00:30", text(a.horizontalCountText));
        a.playButton.performClick();
        idle(0);
        assertFalse(visible(a.skipLayout) || visible(a.playButton));
        assertTrue(text(a.horizontalCountText).matches("00:2[45]/00:30"));
        a.onBackPressed();
        // Back opens the exit dialog and holds the countdown, so ten seconds of waiting leave it
        // near where it was.
        idle(10);
        String left = text(a.horizontalCountText);
        assertTrue(dialog().isShowing());
        press(BUTTON_NEGATIVE);
        assertFalse(dialog().isShowing() || visible(a.skipLayout));
        assertTrue(text(a.horizontalCountText).matches("00:2[34]/00:30"));
        idle(2);
        assertNotEquals(left, text(a.horizontalCountText));
        a.skipNextImage.performClick();
        idle(5);
        // Five seconds into rest, a lifecycle pause freezes the rest at 15 for 30 s. After resume,
        // 14 s leave 1, and the next second starts the reps step.
        c.pause();
        idle(30);
        assertEquals("15", text(a.skipTimeText));
        assertTrue(visible(a.skipLayout));
        c.resume();
        idle(14);
        assertEquals("1", text(a.skipTimeText));
        idle(1);
        assertEquals("12 r", text(a.horizontalCountText));
        a.onBackPressed();
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void detailPanelOpensOnTheStepAndBrowses() {
        start(1);
        a.readySkipText.performClick();
        a.skipNextImage.performClick();
        idle(5);
        // On the rest card, the step name opens the detail panel for the upcoming step, and the
        // rest holds at 15 while the panel is open.
        a.skipNameText.performClick(); // on the rest card: the next step
        idle(30);
        assertTrue(visible(a.dialogLayout));
        assertEquals(SQUATS, text(a.dialogTitleText));
        assertEquals("Bend", text(a.dialogDesText));
        assertEquals("2/2", text(a.dialogSizeText));
        assertEquals("15", text(a.skipTimeText));
        // Browsing stops at both ends: next at 2/2 and previous at 1/2 stay put.
        a.dialogNextButton.performClick();
        assertEquals("2/2", text(a.dialogSizeText));
        a.dialogPrevButton.performClick();
        assertEquals(JUMPING_JACKS, text(a.dialogTitleText));
        a.dialogPrevButton.performClick();
        assertEquals("1/2", text(a.dialogSizeText));
        a.dialogCloseButton.performClick(); // its slide animation moves the clock on a little
        idle(0);
        assertFalse(visible(a.dialogLayout));
        assertTrue(text(a.skipTimeText).matches("1[45]"));
        idle(13);
        assertTrue(visible(a.skipLayout));
        idle(2);
        assertEquals("12 r", text(a.horizontalCountText));
        // On a step, the detail button opens the panel at the current step and pauses, so closing
        // it leaves the play button showing.
        a.detailButton.performClick();
        assertTrue(visible(a.dialogLayout));
        assertEquals("2/2", text(a.dialogSizeText));
        a.dialogCloseButton.performClick();
        assertFalse(visible(a.dialogLayout));
        assertTrue(visible(a.playButton));
    }

    @Test
    public void soundOptionsAreStoredAndObeyed() {
        start(1);
        a.readySkipText.performClick();
        idle(2);
        int said = spoken().size();
        a.speakButton.performClick();
        Switch tts = dialog().findViewById(R.id.switch_tts), snd = dialog().findViewById(R.id.switch_mute);
        // Both switches reflect the stored preferences, which default to on.
        assertTrue(tts.isChecked() && snd.isChecked());
        tts.performClick();
        press(BUTTON_POSITIVE);
        assertFalse(AppPreferences.isSpeechEnabled(ctx));
        assertTrue(AppPreferences.isSoundEnabled(ctx));
        a.skipNextImage.performClick();
        idle(2);
        a.skipTimerButton.performClick();
        idle(2);
        // With speech off, skipping to rest and skipping the rest add nothing to the spoken list,
        // while sounds still play.
        assertEquals(said, spoken().size());
        assertTrue(played(a.soundPlayer));
        a.speakButton.performClick();
        assertFalse(((Switch) dialog().findViewById(R.id.switch_tts)).isChecked());
        ((Switch) dialog().findViewById(R.id.switch_mute)).performClick();
        press(BUTTON_POSITIVE);
        assertFalse(AppPreferences.isSoundEnabled(ctx));
        a.skipPrevImage.performClick();
        idle(1);
        // With sound off, a second of the timed step passes without the tick starting.
        assertFalse(played(a.tickPlayer));
    }

    @Test
    public void bannerAdGoesIntoItsContainer() {
        start(1);
        ViewGroup ads = a.findViewById(R.id.banner_Ads7);
        assertEquals(1, ads.getChildCount());
        assertTrue(ads.getChildAt(0) instanceof AdView);
    }

    @Test
    public void repsWaitsForDoneRestLeadsToNextStepLastStepCompletes() {
        // commit writes synchronously, so the 5 s rest is stored before the activity reads it.
        ctx.getSharedPreferences(AppPreferences.PREFS_NAME, 0).edit().putInt(AppPreferences.KEY_REST_TIME, 5).commit();
        start(2);
        a.readySkipText.performClick();
        // Two minutes on the first reps step change nothing, because it does not advance on its
        // own.
        idle(120);
        assertEquals(0, a.stepIndex);
        assertEquals("12 r", text(a.horizontalCountText));
        assertFalse(visible(a.skipLayout) || visible(a.progressRelLayout));
        a.doneImage.performClick();
        idle(0);
        assertEquals(JUMPING_JACKS, text(a.skipNameText));
        assertEquals("30 sec", text(a.skipStepsText));
        // Done moves to a 5 s rest that previews the timed step.
        assertEquals("5", text(a.skipTimeText));
        idle(5);
        assertFalse(visible(a.skipLayout) || visible(a.doneImage));
        assertEquals(JUMPING_JACKS, text(a.horizontalExerciseNameText));
        assertEquals("00:30/00:30", text(a.horizontalCountText));
        // The finish dialog has not appeared yet; it shows once the last 30 s step runs out.
        assertNull(dialog());
        idle(30);
        assertTrue(dialog().isShowing());
        // Declining the finish dialog also closes the activity.
        press(BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void previousAtFirstStepStays() {
        start(1);
        a.readySkipText.performClick();
        idle(5);
        a.skipPrevImage.performClick();
        idle(0);
        assertEquals(0, a.stepIndex);
        // Previous on the first step keeps both the index and the running time, 25 s left after 5.
        assertEquals("00:25/00:30", text(a.horizontalCountText));
    }

    @Test
    public void speechAndSoundOffSilenceThePlayer() {
        AppPreferences.setSpeechEnabled(ctx, false);
        AppPreferences.setSoundEnabled(ctx, false);
        start(1);
        // With both preferences off, the tick, the done sound, the whistle and all speech stay
        // silent through the 10 s ready, the timed step ending at 40 s and the reps step at 60 s.
        idle(20);
        assertFalse(played(a.tickPlayer));
        idle(20);
        assertTrue(visible(a.skipLayout));
        assertFalse(played(a.soundPlayer));
        idle(20);
        assertEquals("12 r", text(a.horizontalCountText));
        assertFalse(played(a.soundPlayer));
        assertTrue(spoken().isEmpty());
    }

    @Test
    public void soundSwitchesSitBesideTheirOwnLabels() {
        AppPreferences.setSpeechEnabled(ctx, false);
        start(1);
        a.readySkipText.performClick();
        a.speakButton.performClick();
        Switch tts = beside(R.id.tv_tts), snd = beside(R.id.tv_sound);
        assertFalse(tts.isChecked());
        assertTrue(snd.isChecked());
        tts.performClick();
        snd.performClick();
        press(BUTTON_POSITIVE);
        assertTrue(AppPreferences.isSpeechEnabled(ctx));
        assertFalse(AppPreferences.isSoundEnabled(ctx));
    }

    static Switch beside(int label) {
        // Takes the label's parent row and its second child, so each switch must follow its own
        // label in the same row.
        return (Switch) ((ViewGroup) dialog().findViewById(label).getParent()).getChildAt(1);
    }

    @Test
    public void readyCountdownResumesFromSecondsLeft() {
        start(1);
        idle(4);
        // Four seconds in, a lifecycle pause holds the ready count. After 20 s paused it resumes
        // showing 5, stays through four more seconds and closes on the fifth.
        c.pause();
        idle(20);
        c.resume();
        idle(0);
        assertTrue(visible(a.readyLayout));
        assertEquals("00:05", text(a.readyTimerText));
        idle(4);
        assertTrue(visible(a.readyLayout));
        idle(1);
        assertFalse(visible(a.readyLayout));
    }

    @Test
    public void pauseAfterSkippedReadyKeepsTheStep() {
        start(1);
        idle(4);
        a.readySkipText.performClick();
        // Skipping ready leaves the static elapsed time at zero.
        assertEquals(0, ActivityCustomExerciseDetail.elapsedMillis);
        idle(5);
        // A pause and resume five seconds into the step leaves the player paused on the play card
        // at 25 s left, and no "3" from the ready count is spoken.
        c.pause().resume();
        idle(15);
        assertFalse(visible(a.readyLayout));
        assertTrue(visible(a.playButton));
        assertEquals("00:25/00:30", text(a.horizontalCountText));
        assertFalse(spoken().contains("3"));
    }

    @Test
    public void playKeepsFullLengthAsTotal() {
        start(1);
        a.readySkipText.performClick();
        idle(12);
        a.detailButton.performClick();
        a.dialogCloseButton.performClick();
        a.playButton.performClick();
        idle(0);
        // After opening and closing the detail panel at 18 s left, play resumes near there, and
        // the bar still spans all 30 s, not just the time left.
        assertTrue(text(a.horizontalCountText).matches("00:1[67]/00:30"));
        assertEquals(30, a.horizontalProgressBar.getMax());
    }

    @Test
    public void stepNameOnPauseCardOpensCurrentStep() {
        start(1);
        a.readySkipText.performClick();
        a.detailButton.performClick();
        a.dialogNextButton.performClick();
        a.dialogCloseButton.performClick();
        // Browsing to step 2 in the panel does not carry over: the name on the pause card reopens
        // it at the current step.
        a.skipNameText.performClick();
        assertEquals("1/2", text(a.dialogSizeText));
        assertEquals(JUMPING_JACKS, text(a.dialogTitleText));
    }

    @Test
    public void previousFromTimedToRepsStopsTheCountdown() {
        start(2);
        a.readySkipText.performClick();
        a.doneImage.performClick();
        a.skipTimerButton.performClick();
        idle(10);
        // Going back from the timed step to the reps step stops the timed countdown, so a minute
        // later there is no rest card and no finish dialog.
        a.skipPrevImage.performClick();
        idle(60);
        assertEquals(0, a.stepIndex);
        assertEquals("12 r", text(a.horizontalCountText));
        assertFalse(visible(a.skipLayout));
        assertNull(dialog());
    }

    @Test
    public void cancelAfterBackResumesReadyRestAndReps() {
        start(1);
        // Cancel on the exit dialog lets each phase carry on: the ready card with 6 s left ends
        // within 7, the rest keeps counting, and the reps step reappears afterwards.
        idle(4);
        a.onBackPressed();
        press(BUTTON_NEGATIVE);
        idle(7);
        assertFalse(visible(a.readyLayout));
        assertEquals(JUMPING_JACKS, text(a.horizontalExerciseNameText));
        a.skipNextImage.performClick();
        idle(5);
        a.onBackPressed();
        press(BUTTON_NEGATIVE);
        assertTrue(visible(a.skipLayout));
        assertEquals(SQUATS, text(a.skipNameText));
        idle(15);
        a.onBackPressed();
        press(BUTTON_NEGATIVE);
        idle(40);
        assertEquals("12 r", text(a.horizontalCountText));
        assertTrue(visible(a.doneImage));
    }

    @Test
    public void playOnPausedRepsStepWaitsForDone() {
        start(2);
        a.readySkipText.performClick();
        // A lifecycle pause and resume leaves the reps step paused, and play then returns to
        // waiting on done instead of starting rest.
        c.pause().resume();
        a.playButton.performClick();
        idle(40);
        assertEquals("12 r", text(a.horizontalCountText));
        assertTrue(visible(a.doneImage));
        assertFalse(visible(a.skipLayout));
    }

    @Test
    public void exitOnPauseCardAsksBeforeLeaving() {
        start(1);
        a.readySkipText.performClick();
        idle(5);
        a.pauseHorizontalImage.performClick();
        a.exitButton.performClick();
        // Cancelling exit from the pause card resumes from 25 s, so five seconds later 19 or 20
        // remain, while confirming exit closes the activity.
        press(BUTTON_NEGATIVE);
        idle(5);
        assertTrue(text(a.horizontalCountText).matches("00:(19|20)/00:30"));
        a.pauseHorizontalImage.performClick();
        a.exitButton.performClick();
        press(BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }
}
