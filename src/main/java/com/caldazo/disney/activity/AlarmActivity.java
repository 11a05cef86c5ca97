/*
 * Base screen for a ringing alarm. The "alarm_stamp" extra selects the alarm from AlarmController,
 * and its tag icon, label and time fill the shared views. The default layout is used unless a
 * subclass overrides getLayoutId. AlertActivity calls handleIntent and then onAlertShown, which
 * tells the controller to ring this alarm and refreshes the next-alarm notification.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.ClockWidgetHelper;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;

import java.util.Calendar;

public class AlarmActivity extends AlertActivity {

    protected BaymaxModel.AlarmInfo alarm;

    /**
     * Identifies the alarm shown; it is zero when the extra is missing.
     */
    protected long alarmStamp = 0;

    @Override
    protected void handleIntent(Intent intent) {
        alarmStamp = intent.getLongExtra("alarm_stamp", 0);
        alarm = BaymaxApplication.getInstance().getAlarmController().getAlarm(alarmStamp);
        // An unknown stamp closes the screen at once, as there is nothing to show or ring.
        if (alarm == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(AppResources.Id.alarm_tag)).setImageResource(AlarmHelper.getTagIconRes(alarm.tag));
        ((TextView) findViewById(AppResources.Id.alarm_label)).setText(alarm.label);

        int hourOfDay = alarm.hour, minute = alarm.minute;
        // The alarm_snooze action, which AlarmDefaultActivity puts on its snooze broadcast, marks
        // a snoozed ring that comes later than the set time, so the current clock time is shown
        // instead of alarm.hour and alarm.minute.
        if (intent.getAction().equals("alarm_snooze")) {
            Calendar calendar = Calendar.getInstance();
            hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
            minute = calendar.get(Calendar.MINUTE);
        }

        boolean is24Hour = BaymaxApplication.getInstance().getPrefs().is24HourFormat();
        ((TextView) findViewById(AppResources.Id.alarm_time)).setText(TimeUtils.formatClock(hourOfDay, minute, is24Hour));
    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.alarm_alert_default;
    }

    @Override
    protected void onAlertShown() {
        BaymaxApplication.getInstance().getAlarmController().triggerAlarm(alarmStamp);
        ClockWidgetHelper.updateAlarmNotification(AlarmHelper.findNextAlarmFromStore());
    }

}
