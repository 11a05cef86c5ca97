/*
 * Alert shown when a countdown timer finishes. It resets the stored timer state, shows the timer's
 * total length and plays the timer ring until the stop button or the timeout stops it.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.prefs.PrefsStore;

public class TimerActivity extends AlertActivity {

    private long totalMillis;

    @Override
    protected void handleIntent(Intent intent) {
        PrefsStore prefs = BaymaxApplication.getInstance().getPrefs();
        // The stored state returns to TIMER_STATE_INIT with total, cursor and progress at zero, so
        // the saved countdown is cleared once it has rung.
        prefs.setString("KEY_TIMER_STATE", "TIMER_STATE_INIT");
        prefs.setLong("KEY_TIMER_TOTAL", 0);
        prefs.setLong("KEY_TIMER_CURSOR", 0);
        prefs.setLong("KEY_TIMER_PROGRESS", 0);

        // Zero when the extra is missing; handleIntent runs before onAlertShown, so startTimerRing
        // receives this value.
        totalMillis = intent.getLongExtra("timer_total", 0);
        ((TextView) findViewById(AppResources.Id.timer_time)).setText(TimeUtils.formatHms(totalMillis));
        findViewById(AppResources.Id.button_stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaymaxApplication.getInstance().getAlarmController().stopRinging();
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.layout_timer_alert;
    }

    @Override
    protected void onAlertShown() {
        BaymaxApplication.getInstance().getAlarmController().startTimerRing(totalMillis);
    }
}
