/*
 * Robolectric tests that drive MainActivity, a timed quiz of addition and subtraction questions.
 * They cover the start screen, question generation and solving, scoring with sounds, the
 * countdown, the game-over dialog and leaving mid-game. A fresh activity is built before each
 * test. Helpers advance the main looper's clock so timers run without real waiting.
 * checkQuestionShown validates the shown question and returns the right button, which several
 * tests then click.
 */
package com.bravatro.trainyourbrain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so a test can drive later lifecycle steps, as
     * leavingMidGameCancelsTheCountdown does.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Robolectric's MediaPlayer plays no sound; it needs media info to create a player at all.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // setup() takes the activity through creation, start and resume, so each test begins on a
        // visible start screen.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private void idleSeconds(int seconds) {
        // idleFor advances the looper clock and runs every task that falls due in that span. This
        // is how countdown ticks and player releases happen inside a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * These views are hidden on the start screen and shown during play.
     */
    private View[] gameViews() {
        return new View[] {activity.questionTextView, activity.resultTextView, activity.timerTextView,
                activity.progressBar, activity.answer1, activity.answer2, activity.answer3, activity.answer4};
    }

    private String shownQuestion() {
        // Joins the question text with the string form of the answers. After a click, a changed
        // value shows that a new question appeared.
        return activity.questionTextView.getText() + " " + activity.answers;
    }

    /** Checks the shown question and answers, and returns the button that holds the solution. */
    private Button checkQuestionShown() {
        // Trimming allows a trailing space, which solveEquation also accepts. The pattern wants
        // two operands and a result, each digits or "?", joined by + or -. So generated values are
        // never negative.
        String question = activity.questionTextView.getText().toString().trim();
        assertTrue(question, question.matches("(\\d+|\\?) [+-] (\\d+|\\?) = (\\d+|\\?)"));
        // Counts "?" by the drop in length when it is removed, e.g. "? + 5 = 12" goes from 10 to 9
        // characters, giving exactly one unknown.
        assertEquals(question, 1, question.length() - question.replace("?", "").length());
        // This relies on solveEquation, which is checked on its own in
        // solveEquationFindsTheUnknownInEachPlace.
        int solution = activity.solveEquation(question);
        Set<String> texts = new HashSet<>();
        Button right = null;
        for (Button button : new Button[] {activity.answer1, activity.answer2, activity.answer3, activity.answer4}) {
            texts.add(button.getText().toString());
            // The comparison is between strings, so the button must show the plain decimal form of
            // the solution.
            if (button.getText().toString().equals(Integer.toString(solution))) {
                assertNull("two right answers", right);
                right = button;
            }
        }
        // A set of four texts from four buttons proves no two answers are equal.
        assertEquals(4, texts.size());
        assertNotNull("no right answer", right);
        return right;
    }

    @Test
    public void launchShowsStartScreen() {
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        assertEquals("Go!", activity.startButton.getText().toString());
        assertEquals(View.VISIBLE, activity.textView.getVisibility());
        for (View view : gameViews()) {
            assertEquals(View.INVISIBLE, view.getVisibility());
        }
    }

    @Test
    public void startButtonStartsTheGame() {
        activity.startButton.performClick();
        assertEquals(View.INVISIBLE, activity.startButton.getVisibility());
        assertEquals(View.INVISIBLE, activity.textView.getVisibility());
        for (View view : gameViews()) {
            assertEquals(View.VISIBLE, view.getVisibility());
        }
        // The score reads correct answers over questions answered, starting at 0/0.
        assertEquals("Your score is 0/0", activity.resultTextView.getText().toString());
        checkQuestionShown();
        // The game lasts 90 seconds, and the bar starts full.
        assertEquals(90, activity.progressBar.getMax());
        assertEquals(90, activity.progressBar.getProgress());
    }

    @Test
    public void everyQuestionHasOneUnknownAndFourDistinctAnswersOneRight() {
        activity.startButton.performClick();
        // The place of "?", the operator and the operands are random: many questions meet them all.
        for (int i = 0; i < 200; i++) {
            activity.generateQuestion();
            checkQuestionShown();
        }
    }

    @Test
    public void solveEquationFindsTheUnknownInEachPlace() {
        assertEquals(7, activity.solveEquation("? + 5 = 12"));
        // The unknown first operand of a subtraction is result plus operand: 12 + 5 = 17.
        assertEquals(17, activity.solveEquation("? - 5 = 12"));
        assertEquals(7, activity.solveEquation("5 + ? = 12"));
        // The unknown second operand of a subtraction is first minus result: 30 - 12 = 18.
        assertEquals(18, activity.solveEquation("30 - ? = 12"));
        assertEquals(17, activity.solveEquation("12 + 5 = ? "));
        assertEquals(-8, activity.solveEquation("4 - 12 = ?"));
        // With no "?" in the question, the result is 0.
        assertEquals(0, activity.solveEquation("4 - 12 = -8"));
    }

    @Test
    public void answersScorePlayTheirSoundAndBringANewQuestion() {
        activity.startButton.performClick();
        String before = shownQuestion();
        Button right = checkQuestionShown();
        right.performClick();
        assertEquals("Your score is 1/1", activity.resultTextView.getText().toString());
        // Each answer gets its own player, and its source resource shows which sound was loaded.
        assertEquals(R.raw.win, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertFalse(before.equals(shownQuestion()));
        // The reference is kept because the next answer replaces activity.mediaPlayer.
        MediaPlayer winPlayer = activity.mediaPlayer;

        before = shownQuestion();
        right = checkQuestionShown();
        (right == activity.answer1 ? activity.answer2 : activity.answer1).performClick();
        assertEquals("Your score is 1/2", activity.resultTextView.getText().toString());
        assertEquals(R.raw.lose, shadowOf(activity.mediaPlayer).getSourceResId());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertFalse(before.equals(shownQuestion()));

        // Each player is released once its sound ends, so players don't pile up over a game.
        idleSeconds(2);
        // END is the state of a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(winPlayer).getState());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(activity.mediaPlayer).getState());
    }

    @Test
    public void countdownShowsSecondsLeftOnTimerAndProgressBar() {
        activity.startButton.performClick();
        idleSeconds(30);
        // After 30 seconds of 90, the timer and bar both show the 60 seconds left.
        assertEquals("60s", activity.timerTextView.getText().toString());
        assertEquals(60, activity.progressBar.getProgress());
        idleSeconds(59);
        assertEquals("1s", activity.timerTextView.getText().toString());
        assertEquals(1, activity.progressBar.getProgress());
        // At 89 seconds elapsed, the game is not over yet.
        assertNull(ShadowAlertDialog.getLatestDialog());
    }

    @Test
    public void gameOverDialogPlaysAgainOrFinishes() {
        activity.startButton.performClick();
        checkQuestionShown().performClick();
        // The 89 seconds that follow, after the one-second sound, end the 90-second countdown and
        // show the dialog.
        idleSeconds(90);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your final score is 1/1, Play again ?", shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling for zero seconds runs tasks already posted, without moving the clock.
        idleSeconds(0);
        assertFalse(dialog.isShowing());
        assertEquals("Your score is 0/0", activity.resultTextView.getText().toString());
        checkQuestionShown();

        idleSeconds(90);
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Your final score is 0/0, Play again ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleSeconds(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingMidGameCancelsTheCountdown() {
        activity.startButton.performClick();
        idleSeconds(10);
        // Destroying the activity before time runs out must stop the countdown, so no dialog
        // appears after another 90 seconds.
        controller.pause().stop().destroy();
        idleSeconds(90);
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
