/*
 * Shows the default alarm layout, inherited from AlarmActivity, with stop and snooze buttons. Stop
 * ends the ringing and closes the screen. Snooze also ends the ringing, then schedules an
 * "alarm_snooze" broadcast to BaymaxReceiver that carries the same alarm stamp and fires
 * snoozeInterval milliseconds later.
 */
package com.caldazo.disney.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.service.BaymaxReceiver;

public class AlarmDefaultActivity extends AlarmActivity {

    private View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.button_stop) {
                BaymaxApplication.getInstance().getAlarmController().stopRinging();
                finish();
            } else if (v.getId() == AppResources.Id.button_pause) {
                BaymaxApplication.getInstance().getAlarmController().stopRinging();

                Intent intent = new Intent(v.getContext(), BaymaxReceiver.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction("alarm_snooze");
                intent.putExtra("alarm_stamp", alarmStamp);
                // With request code 0 and FLAG_CANCEL_CURRENT, an existing matching PendingIntent
                // is cancelled and replaced; extras are not part of the match, so a new snooze
                // supersedes an earlier one.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(
                        v.getContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Elapsed realtime ignores wall-clock changes and the wakeup type wakes the
                // device; snoozeInterval is added to a millisecond count, so it is in
                // milliseconds.
                AlarmHelper.setAlarm(v.getContext(), AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + alarm.snoozeInterval, pendingIntent);

                finish();
            }
        }
    };

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        findViewById(AppResources.Id.button_stop).setOnClickListener(buttonListener);
        findViewById(AppResources.Id.button_pause).setOnClickListener(buttonListener);
    }

}
