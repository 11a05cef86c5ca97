/*
 * Dismisses a ringing alarm only after the user solves a random arithmetic sum typed on an
 * on-screen keypad. handleIntent builds the question, stores its result in answer and wires every
 * keypad button. digitListener builds the typed number in input. enterListener compares input with
 * answer: a match stops the ringing, and a mismatch clears input.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AppUiHelper;

import java.util.Random;

public class AlarmCalcActivity extends AlarmActivity {

    /**
     * Number typed so far; 0 stands for an empty entry.
     */
    private int input = 0;
    private int answer = 0;

    private TextView answerView;

    private View.OnClickListener digitListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Each digit shifts input one decimal place left and adds the digit, and backspace
            // drops the last digit by integer division: typing 6, 0, 9 gives 6, 60, 609, and
            // backspace then gives 60.
            int id = view.getId();
            if (id == AppResources.Id.num_0) {
                input = input * 10;
            } else if (id == AppResources.Id.num_1) {
                input = input * 10 + 1;
            } else if (id == AppResources.Id.num_2) {
                input = input * 10 + 2;
            } else if (id == AppResources.Id.num_3) {
                input = input * 10 + 3;
            } else if (id == AppResources.Id.num_4) {
                input = input * 10 + 4;
            } else if (id == AppResources.Id.num_5) {
                input = input * 10 + 5;
            } else if (id == AppResources.Id.num_6) {
                input = input * 10 + 6;
            } else if (id == AppResources.Id.num_7) {
                input = input * 10 + 7;
            } else if (id == AppResources.Id.num_8) {
                input = input * 10 + 8;
            } else if (id == AppResources.Id.num_9) {
                input = input * 10 + 9;
            } else if (id == AppResources.Id.backspace) {
                input = input / 10;
            }
            updateAnswerView();
        }
    };

    private View.OnClickListener enterListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (answer == input) {
                BaymaxApplication.getInstance().getAlarmController().stopRinging();
                finish();
            } else {
                // A wrong answer clears the entry but keeps the same question.
                input = 0;
                AppUiHelper.showToast(getString(AppResources.StringResources.alarm_waring_error_answer));
                updateAnswerView();
            }
        }
    };

    private void updateAnswerView() {
        // Zero is shown as blank, so pressing only 0 looks like no entry; no question has zero as
        // its answer.
        if (input == 0) {
            answerView.setText("");
        } else {
            answerView.setText(String.valueOf(input));
        }
    }

    private void generateQuestion() {
        Random random = new Random();
        // The factors run from 1 to 9 and from 10 to 99, and the addend from 100 to 999, so
        // answers lie between 110 and 1890; for example (7 x 42) + 315 gives 609.
        int answer1 = random.nextInt(9) + 1;
        int answer2 = random.nextInt(90) + 10;
        int answer3 = random.nextInt(900) + 100;
        answer = answer1 * answer2 + answer3;

        TextView questionView = (TextView) findViewById(AppResources.Id.calc_left);
        questionView.setText("(" + answer1 + " x " + answer2 + ") + " + answer3 + " =");
    }

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        // Runs on every alert intent, including one delivered to an open screen, so each gets a
        // fresh question.
        generateQuestion();
        answerView = (TextView) findViewById(AppResources.Id.calc_right);
        findViewById(AppResources.Id.num_0).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_1).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_2).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_3).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_4).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_5).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_6).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_7).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_8).setOnClickListener(digitListener);
        findViewById(AppResources.Id.num_9).setOnClickListener(digitListener);
        findViewById(AppResources.Id.backspace).setOnClickListener(digitListener);
        findViewById(AppResources.Id.enter).setOnClickListener(enterListener);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.alarm_alert_calc;
    }

}
