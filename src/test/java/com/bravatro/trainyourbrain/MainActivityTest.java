package com.bravatro.trainyourbrain;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsStartScreen() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.startButton.getVisibility());
        assertEquals("Go!", activity.startButton.getText().toString());
        assertEquals(View.VISIBLE, activity.textView.getVisibility());
        for (View view : new View[] {activity.questionTextView, activity.resultTextView, activity.timerTextView,
                activity.progressBar, activity.answer1, activity.answer2, activity.answer3, activity.answer4}) {
            assertEquals(View.INVISIBLE, view.getVisibility());
        }
    }
}
