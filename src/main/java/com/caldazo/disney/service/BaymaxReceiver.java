/*
 * Turns alarm, snooze and timer broadcasts into full-screen activities. Alarm broadcasts look the
 * alarm up by its stamp in the application's alarm controller and open the screen that matches its
 * close method. Snooze opens the default alarm screen, and timer broadcasts open the timer screen
 * with the total time.
 */
package com.caldazo.disney.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.activity.AlarmCalcActivity;
import com.caldazo.disney.activity.AlarmDefaultActivity;
import com.caldazo.disney.activity.AlarmQRcodeActivity;
import com.caldazo.disney.activity.AlarmShakeActivity;
import com.caldazo.disney.activity.TimerActivity;
import com.caldazo.disney.model.BaymaxModel;

/**
 * 全局wake广播处理类
 */
public class BaymaxReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // alarm_close opens the close screen whether or not shouldFireAlarm(stamp) is true, while
        // the alarm is still held; alarm_action opens it only when shouldFireAlarm(stamp) is true.
        if (intent.getAction().equals("alarm_action") || intent.getAction().equals("alarm_close")) {
            // A missing stamp extra reads as 0, which is then passed to the controller like any
            // other stamp.
            long stamp = intent.getLongExtra("alarm_stamp", 0);
            if (BaymaxApplication.getInstance().getAlarmController().shouldFireAlarm(stamp) || intent.getAction().equals("alarm_close")) {
                BaymaxModel.AlarmInfo alarm = BaymaxApplication.getInstance().getAlarmController().getAlarm(stamp);
                // An unknown stamp stops here, and no screen is started.
                if (alarm == null) {
                    return;
                }
                Intent i;
                // closeMethod holds an AlarmCloseMethod ordinal. Any value other than the QR, calc
                // and shake ordinals, METHOD_DEFAULT included, falls through to the default
                // screen.
                if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal()) {
                    i = new Intent(context, AlarmQRcodeActivity.class);
                } else if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal()) {
                    i = new Intent(context, AlarmCalcActivity.class);
                } else if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_SHAKE.ordinal()) {
                    i = new Intent(context, AlarmShakeActivity.class);
                } else {
                    i = new Intent(context, AlarmDefaultActivity.class);
                }
                // The forwarded action is always alarm_action, so the close screen receives the
                // same action for both alarm_action and alarm_close broadcasts.
                i.setAction("alarm_action");
                // A receiver's context is not an activity, so Android requires
                // FLAG_ACTIVITY_NEW_TASK to start one from here.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("alarm_stamp", stamp);
                context.startActivity(i);
            }
        } else if (intent.getAction().equals("alarm_snooze")) {
            long stamp = intent.getLongExtra("alarm_stamp", 0);
            // Snooze always opens the default screen, whatever the alarm's close method, and does
            // not ask the controller first.
            Intent i = new Intent(context, AlarmDefaultActivity.class);
            i.setAction("alarm_snooze");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("alarm_stamp", stamp);
            context.startActivity(i);
        } else if (intent.getAction().equals("timer_action")) {
            long delayTime = intent.getLongExtra("timer_total", 0);
            Intent i = new Intent(context, TimerActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("timer_total", delayTime);
            context.startActivity(i);
        }

    }
}
