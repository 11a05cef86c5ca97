/*
 * Holds the alarms in memory by stamp, arms AlarmManager broadcasts to BaymaxReceiver for them,
 * and makes the sound, vibration and notification when one goes off or a timer ends. The
 * constructor loads alarms from the cache in the background and schedules each; add, update and
 * delete keep the map, the cache and EventBus listeners in step. shouldFireAlarm checks that an
 * arriving trigger matches the present minute and weekday, and triggerAlarm rings. One
 * MediaPlayer, one Handler and the ringToken counter are shared by every sound path and by the
 * delayed tasks posted to that handler.
 */
package com.caldazo.disney.manager;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.service.BaymaxReceiver;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmController {

    /**
     * One player is shared by alarms, playRingtone and timers; each resets it, so starting one
     * cuts off whatever was playing.
     */
    private MediaPlayer player;
    /**
     * Alarms by stamp, filled by loadAlarms and kept in step with the cache by add, update and
     * delete.
     */
    private Map<Long, BaymaxModel.AlarmInfo> alarms;
    /**
     * This stays -1 until the first load finishes, so a checkDayChange before then starts another
     * load.
     */
    private int lastDay = -1;
    private Context context;
    private Handler handler;
    /**
     * Request code for the next PendingIntent; it is reset to 0 on each load.
     */
    private int requestCounter = 0;
    /**
     * Incremented on every start of sound, so a StopRingTask holding an older value does nothing.
     */
    private int ringToken = 0;
    private Vibrator vibrator;

    public AlarmController(Context context) {
        this.context = context;
        alarms = new HashMap<>();
        player = new MediaPlayer();
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The Handler binds to the looper of the constructing thread, and all delayed tasks here
        // run there.
        handler = new Handler();
        // Loading is asynchronous, so alarms stays empty until onPostExecute runs.
        loadAlarms();
    }

    /**
     * Sets triggers for today and tomorrow at the alarm's hour and minute. A
     * time already past today fires at once, so the firing path must recheck hour and minute, as
     * shouldFireAlarm does.
     */
    private void scheduleAlarm(BaymaxModel.AlarmInfo alarm) {
        Calendar alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        alarmTime.set(Calendar.MINUTE, alarm.minute);
        alarmTime.set(Calendar.SECOND, 0);
        Calendar currentTime = Calendar.getInstance();
        // When the alarm's minute is the current minute, no trigger is set; RescheduleTask calls
        // this again five minutes later, when the minute no longer matches.
        if (alarm.hour == currentTime.get(Calendar.HOUR_OF_DAY)
                && alarm.minute == currentTime.get(Calendar.MINUTE)) {
            handler.postDelayed(new RescheduleTask(alarm), 5L * TimeUtils.MINUTE_MILLIS);
        } else {
            AlarmHelper.setAlarm(context, AlarmManager.RTC_WAKEUP,
                    alarmTime.getTimeInMillis(), buildAlarmIntent(alarm.stamp));
            // The second trigger is one day later; add rolls past month and year ends.
            alarmTime.add(Calendar.DAY_OF_YEAR, 1);
            AlarmHelper.setAlarm(context, AlarmManager.RTC_WAKEUP,
                    alarmTime.getTimeInMillis(), buildAlarmIntent(alarm.stamp));
        }
    }

    private void loadAlarms() {
        // The cache read runs in doInBackground, and onPostExecute runs on the main thread.
        AsyncTask<Void, Void, List<BaymaxModel.AlarmInfo>> task = new AsyncTask<Void, Void, List<BaymaxModel.AlarmInfo>>() {
            protected List<BaymaxModel.AlarmInfo> doInBackground(Void... param) {
                return BaymaxApplication.getInstance().getCacheHelper().getAlarms();
            }

            protected void onPostExecute(List<BaymaxModel.AlarmInfo> result) {
                lastDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                requestCounter = 0;
                // put overwrites entries with the same stamp; entries missing from the result are
                // not removed from the map.
                for (BaymaxModel.AlarmInfo alarm : result) {
                    alarms.put(alarm.stamp, alarm);
                    scheduleAlarm(alarm);
                }
            }
        };
        task.execute();
    }

    private PendingIntent buildAlarmIntent(long stamp) {
        Intent intent = new Intent(context, BaymaxReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("alarm_action");
        intent.putExtra("alarm_stamp", stamp);
        // Every call takes a new request code, so the today and tomorrow triggers of one alarm are
        // separate PendingIntents. Loading three alarms uses codes 1 to 6; after the counter
        // resets, FLAG_CANCEL_CURRENT cancels the earlier PendingIntent with the same code before
        // making the new one.
        ++requestCounter;
        return PendingIntent.getBroadcast(context, 
                requestCounter, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Ends the sound, any vibration and notification 2000 together, whether an alarm or a timer
     * started them.
     */
    public void stopRinging() {
        if (player.isPlaying()) {
            player.stop();
        }
        vibrator.cancel();
        cancelNotification();
    }

    /**
     * alarmVolume is a percent, so 50 plays at 0.5. autoStopTime is in ms, and 0 plays until
     * stopRinging. ringToken advances on every play, so only a StopRingTask of the newest play acts.
     */
    public void playRingtone(int alarmVolume, int autoStopTime, Uri ringtoneUri) {
        ++ringToken;
        try {
            player.reset();
            player.setVolume(alarmVolume / 100f, alarmVolume / 100f);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            // The ringtone plays once, and autoStopTime can cut it short.
            player.setLooping(false);
            player.setDataSource(context, ringtoneUri);
            player.prepare();
            player.start();
            if (autoStopTime != 0) {
                handler.postDelayed(new StopRingTask(ringToken), autoStopTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Triggers already set for this stamp still arrive, but triggerAlarm and shouldFireAlarm then
     * find no entry and do nothing.
     */
    public void deleteAlarm(long stamp) {
        alarms.remove(stamp);
        BaymaxApplication.getInstance().getCacheHelper().deleteAlarm(stamp);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.ALARM_DELETE, stamp));
    }

    public void addAlarm(BaymaxModel.AlarmInfo alarm) {
        // Scheduling comes first, then the map entry, the cache write and the ALARM_INSERT event
        // for listeners.
        scheduleAlarm(alarm);
        alarms.put(alarm.stamp, alarm);
        BaymaxApplication.getInstance().getCacheHelper().insertAlarm(alarm);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.ALARM_INSERT, alarm));
    }

    public void showAlarmNotification(String action, String key, long value) {
        // Tapping sends a broadcast to BaymaxReceiver carrying the action and one long extra.
        // Request code 0 with FLAG_UPDATE_CURRENT makes a repeat call with the same action reuse
        // the PendingIntent and replace its extra.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        Intent showIntent = new Intent(context, BaymaxReceiver.class);
        showIntent.setAction(action);
        showIntent.putExtra(key, value);
        notificationBuilder
                .setContentIntent(PendingIntent.getBroadcast(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle(context.getString(AppResources.StringResources.alarm_notification_title))
                .setContentText(context.getString(AppResources.StringResources.alarm_notification_content))
                .setSmallIcon(AppResources.Drawable.icon_cat_white);
        Notification notification = notificationBuilder.build();
        // Ongoing keeps the notification from being swiped away, and auto-cancel removes it once
        // tapped. Id 2000 is shared, so a timer notification replaces an alarm one and the
        // reverse.
        notification.flags = Notification.FLAG_ONGOING_EVENT|Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE)).
                notify(2000, notification);
    }

    public void cancelNotification() {
        ((NotificationManager) context.
                getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(2000);
    }

    public void triggerAlarm(long stamp) {
        BaymaxModel.AlarmInfo alarm = alarms.get(stamp);
        // Stamps absent from the map, such as deleted ones, are ignored.
        if (alarm == null) {
            return;
        }
        // A one-shot alarm is removed from the map and the cache before it rings; the local
        // reference keeps it usable below.
        if (alarm.once) {
            deleteAlarm(stamp);
        }
        // Invalidates any pending StopRingTask from playRingtone, so it cannot silence this alarm.
        ++ringToken;
        try {
            player.reset();
            // Starts silent and looping; VolumeFader raises it to maxVolume percent.
            player.setVolume(0, 0);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.setDataSource(context, alarm.ringtone.ringtoneUri);
            player.prepare();
            player.start();
            handler.post(new VolumeFader(alarm.maxVolume));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A ringtone that cannot be played still leaves the vibration and the notification.
        if (alarm.vibrate && vibrator.hasVibrator()) {
            // Off 500 ms, on 500 ms, twice; repeat index 0 loops the whole pattern until
            // stopRinging cancels it.
            long[] pattern = {500, 500, 500, 500}; 
            vibrator.vibrate(pattern, 0);
        }
        showAlarmNotification("alarm_close", "alarm_stamp", stamp);
    }

    public void updateAlarm(BaymaxModel.AlarmInfo alarm) {
        scheduleAlarm(alarm);
        alarms.put(alarm.stamp, alarm);
        BaymaxApplication.getInstance().getCacheHelper().updateAlarm(alarm);
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.ALARM_UPDATE, alarm));
    }

    public Map<Long, BaymaxModel.AlarmInfo> getAlarms() {
        // The live map is returned, so changes by callers act on this controller's alarms.
        return alarms;
    }

    public void startTimerRing(long total) {
        // The timer ring uses a fixed 80% volume and loops the default ringtone, with no fade and
        // no auto stop; it plays until stopRinging.
        ++ringToken;
        try {
            player.reset();
            player.setVolume(0.8f, 0.8f);
            player.setAudioStreamType(AudioManager.STREAM_ALARM);
            player.setLooping(true);
            player.setDataSource(context, AlarmHelper.getDefaultRingtone(context).ringtoneUri);
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        showAlarmNotification("timer_action", "timer_total", total);
    }

    public BaymaxModel.AlarmInfo getAlarm(long stamp) {
        return alarms.get(stamp);
    }

    public void checkDayChange() {
        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
        // Comparing day of year also catches the year change, where 365 or 366 becomes 1. The
        // reload sets fresh today and tomorrow triggers for every loaded alarm.
        if (lastDay != today) {
            lastDay = today;
            loadAlarms();
        }
    }

    public boolean shouldFireAlarm(long stamp) {
        // While any sound plays, every alarm is refused, so an alarm due during ringing is
        // skipped.
        if (player.isPlaying()) {
            return false;
        }
        BaymaxModel.AlarmInfo alarm = alarms.get(stamp);
        if (alarm == null) {
            return false;
        }
        if (!alarm.enabled) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Hour and minute must equal the present minute, which rejects the immediate firing of a
        // trigger whose time today has passed.
        if (hour != alarm.hour) {
            return false;
        } else if (minute != alarm.minute) {
            return false;
        } else if (alarm.once) {
            return true;
        } else if (day == Calendar.SUNDAY && !alarm.sunday) {
            return false;
        } else if (day == Calendar.MONDAY && !alarm.monday) {
            return false;
        } else if (day == Calendar.TUESDAY && !alarm.tuesday) {
            return false;
        } else if (day == Calendar.WEDNESDAY && !alarm.wednesday) {
            return false;
        } else if (day == Calendar.THURSDAY && !alarm.thursday) {
            return false;
        } else if (day == Calendar.FRIDAY && !alarm.friday) {
            return false;
        } else if (day == Calendar.SATURDAY && !alarm.saturday) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Stops the sound only if no sound has started since this task was posted.
     */
    private class StopRingTask implements Runnable {

        private int token;

        public StopRingTask(int token) {
            this.token = token;
        }

        public void run() {
            if (token == ringToken) {
                stopRinging();
            }
        }
    }

    /**
     * Retries scheduling for an alarm that was skipped because its minute was current.
     */
    private class RescheduleTask implements Runnable {

        private BaymaxModel.AlarmInfo alarm;

        public RescheduleTask(BaymaxModel.AlarmInfo alarm) {
            this.alarm = alarm;
        }

        public void run() {
            scheduleAlarm(alarm);
        }
    }

    /**
     * Raises the volume by 5 percent points every 400 ms and stops posting once the player no
     * longer plays. For a target of 60, the first run sets 5, the eleventh sets 55, and the
     * twelfth, 4,400 ms after the first, sets 60 and stops. A target of 5 or less is reached on
     * the first run.
     */
    private class VolumeFader implements Runnable {

        private int volume;
        private int target;

        public VolumeFader(int target) {
            this.target = target;
            volume = 0;
        }

        public void run() {
            if (!player.isPlaying()) {
                return;
            }
            volume += 5;
            if (volume >= target) {
                player.setVolume(target / 100f, target / 100f);
            } else {
                player.setVolume(volume / 100f, volume / 100f);
                handler.postDelayed(this, 400);
            }
        }
    }
}
