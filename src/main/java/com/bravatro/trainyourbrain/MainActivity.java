/*
 * Runs a timed arithmetic quiz. startTheGame resets the score, shows the game views and starts a
 * 90-second CountDownTimer. generateQuestion builds an equation with one hidden term, solves it
 * through solveEquation, and spreads the solution plus three distinct random values over the four
 * answer buttons. Each button press goes to checkAnswer, which plays a sound, updates the shared
 * score counters and asks for the next question. When the timer finishes, endGame either restarts
 * through startTheGame or closes the activity. onCreate must run first, since the other methods
 * use the views it looks up.
 */
package com.bravatro.trainyourbrain;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Random;
import java.util.Scanner;

public class MainActivity extends AppCompatActivity {

    Button startButton;
    TextView questionTextView, resultTextView, timerTextView, textView;
    Button answer1, answer2, answer3, answer4;
    /**
     * Indexed by random.nextInt(2) in generateQuestion, so only these two operators appear;
     * solveEquation treats any operator other than '+' as subtraction.
     */
    char[] operators = {'+', '-'};
    /**
     * Holds the four values shown on answer1 to answer4 in that order; each generateQuestion call
     * clears and refills it.
     */
    ArrayList<Integer> answers = new ArrayList<>();
    /**
     * currentSolution is the value checkAnswer compares the pressed button against;
     * generateQuestion replaces it on every call.
     */
    int totalCorrectAnswers = 0, totalQuestions = 0, currentSolution = 0;
    CountDownTimer counter;
    MediaPlayer mediaPlayer;
    ProgressBar progressBar;

    public void checkAnswer(View view) {
        totalQuestions++;
        Button currentButton = (Button) view;
        // The button text was set from an Integer in generateQuestion, so it parses, including a
        // negative distractor such as -7.
        int choosenAnswer = Integer.parseInt(currentButton.getText().toString());
        if (choosenAnswer == currentSolution) {
            mediaPlayer = MediaPlayer.create(this, R.raw.win);
            mediaPlayer.start();
            totalCorrectAnswers++;
        } else {
            mediaPlayer = MediaPlayer.create(this, R.raw.lose);
            mediaPlayer.start();
        }
        // Each press creates a new MediaPlayer, so each one releases itself once its sound has
        // finished playing.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        resultTextView.setText("Your score is " + totalCorrectAnswers + "/" + totalQuestions);

        // The next question follows at once, so each set of buttons can be answered only once.
        generateQuestion();
    }

    /**
     * Expects five whitespace-separated tokens, operand operator operand = result, with '?' in one
     * operand or result position, and returns the value '?' stands for. It returns 0 if no token
     * holds '?'. Fewer than five tokens makes Scanner.next throw NoSuchElementException.
     */
    public int solveEquation(String equation) {
        Scanner sc = new Scanner(equation);
        String op1Char = sc.next();
        String operator = sc.next();
        String op2Char = sc.next();
        sc.next(); // skip the "=" sign
        String resChar = sc.next();
        int op1, op2, res;
        Log.i("Equation ", op1Char+" "+operator+" "+op2Char+" = "+resChar);

        // For '? - 12 = 30' the hidden first term is 30 + 12 = 42; with '+' it would be 30 - 12 =
        // 18.
        if (op1Char.contains("?")) {
            op2 = Integer.parseInt(op2Char);
            res = Integer.parseInt(resChar);
            Log.i("Case ","First");
            if (operator.contains("+")) {
                return res - op2;
            }
            return res + op2;
        } else if (op2Char.contains("?")) {
            op1 = Integer.parseInt(op1Char);
            res = Integer.parseInt(resChar);
            Log.i("Case ","Second");
            if (operator.contains("+")) {
                Log.i("Calc", res+" - "+op1+" "+(res - op1));
                return res - op1;
            }
            // For '30 - ? = 12' the hidden term is 30 - 12 = 18.
            return op1 - res;
        } else if (resChar.contains("?")) {
            op2 = Integer.parseInt(op2Char);
            op1 = Integer.parseInt(op1Char);
            Log.i("Case ","Third");
            if (operator.contains("+")) {
                return op1 + op2;
            }
            // The trailing space after '?' in the third equation form is skipped by Scanner, so
            // resChar is just '?'.
            return op1 - op2;
        }
        return 0;
    }

    public void endGame() {

        // Runs from the timer's onFinish once the 90 seconds are over; the final score counts
        // every answer given before then.
        new AlertDialog.Builder(this)
                .setTitle("Game over")
                .setMessage("Your final score is " + totalCorrectAnswers + "/" + totalQuestions + ", Play again ?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // startTheGame does not use its view argument, so null is passed. The
                        // finished counter is then replaced by a new one.
                        startTheGame(null);
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert).create().show();
    }

    public void generateQuestion() {
        answers.clear();
        Random random = new Random();
        // The values 0, 1 and 2 pick which of the three terms is hidden, matching the three cases
        // in solveEquation.
        int questionMarkPosition = random.nextInt(3);
        int operator = random.nextInt(2);
        // Operands and the shown result are each 0 to 49. The hidden value can fall outside that
        // range: '? - 49 = 49' gives 98.
        int operand1 = random.nextInt(50);
        int operand2 = random.nextInt(50);
        String equation = "";

        if (questionMarkPosition == 0) { //?'sign' operand1 = operand2
            equation = "? " + operators[operator] + " " + operand1 + " = " + operand2;
            questionTextView.setText(equation);
            Log.i("Solution = ", "" + solveEquation(equation));
        } else if (questionMarkPosition == 1) { //operand1 'sign' ? = operand2
            equation = operand1 + " " + operators[operator] + " ? = " + operand2;
            questionTextView.setText(equation);
            Log.i("Solution = ", "" + solveEquation(equation));
        } else if (questionMarkPosition == 2) { //operand1 'sign' operand2 = ?
            equation = operand1 + " " + operators[operator] + " " + operand2 + " = ? ";
            questionTextView.setText(equation);
            Log.i("Solution = ", "" + solveEquation(equation));
        }

        // Solved again here because the Log calls above only print the value.
        currentSolution = solveEquation(equation);
        int correctAnswerPosition = random.nextInt(4);
        int randomAnswer;
        ArrayList<Integer> currentRandomAnswers = new ArrayList<>();
        currentRandomAnswers.add(currentSolution);
        for (int i = 0; i < 4; i++) {
            if (i == correctAnswerPosition) {
                answers.add(currentSolution);
            } else {
                // Distractors lie in -50 to 50. currentRandomAnswers starts with the solution, so
                // the loop redraws until the value differs from the solution and from every
                // earlier distractor, giving four distinct buttons.
                randomAnswer = random.nextInt(101) - 50;
                while (currentRandomAnswers.contains(randomAnswer)) {
                    randomAnswer = random.nextInt(101) - 50;
                }
                currentRandomAnswers.add(randomAnswer);
                answers.add(randomAnswer);
            }
        }
        answer1.setText(Integer.toString(answers.get(0)));
        answer2.setText(Integer.toString(answers.get(1)));
        answer3.setText(Integer.toString(answers.get(2)));
        answer4.setText(Integer.toString(answers.get(3)));
    }

    public void startTheGame(View view) {
        startButton.setVisibility(View.INVISIBLE);
        textView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        timerTextView.setVisibility(View.VISIBLE);
        resultTextView.setVisibility(View.VISIBLE);
        questionTextView.setVisibility(View.VISIBLE);
        answer1.setVisibility(View.VISIBLE);
        answer2.setVisibility(View.VISIBLE);
        answer3.setVisibility(View.VISIBLE);
        answer4.setVisibility(View.VISIBLE);
        // A maximum of 90 matches the timer's seconds, so onTick can set progress directly from
        // the seconds left.
        progressBar.setMax(90);
        progressBar.setProgress(90);

        // Resetting the counters before generateQuestion lets a replay from endGame start again at
        // 0/0.
        totalQuestions = 0;
        totalCorrectAnswers = 0;
        resultTextView.setText("Your score is " + totalCorrectAnswers + "/" + totalQuestions);

        generateQuestion();

        counter = new CountDownTimer(90000, 1000) { //90000 for a 1.5 minute

            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division drops the fraction: 45500 ms left shows as 45s.
                int secondsLeft = (int) millisUntilFinished / 1000;
                timerTextView.setText(Integer.toString(secondsLeft) + "s");
                progressBar.setProgress(secondsLeft);
            }

            @Override
            public void onFinish() {
                endGame();
            }
        }.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        startButton = findViewById(R.id.startButton);
        answer1 = findViewById(R.id.answer1);
        answer2 = findViewById(R.id.answer2);
        answer3 = findViewById(R.id.answer3);
        answer4 = findViewById(R.id.answer4);
        questionTextView = findViewById(R.id.question);
        resultTextView = findViewById(R.id.resultTextView);
        timerTextView = findViewById(R.id.timeTextView);
        progressBar = findViewById(R.id.progressBar);
        textView = findViewById(R.id.textView);
    }

    @Override
    protected void onDestroy() {
        Log.i("2aflt", "Yeb2a 3la el counter el slankatania");
        super.onDestroy();
        // Cancelling keeps onFinish from calling endGame after the activity is destroyed. counter
        // is null if no game was ever started.
        if (counter != null) {
            counter.cancel();
        }
    }
}
