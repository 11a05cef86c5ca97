/*
 * Runs a countdown timer controlled by EventBus events, moving through INIT, RUNNING and PAUSING.
 * While it runs, a one-second tick folds wall-clock time into elapsedTime, turns two hand
 * ImageViews to the remaining time, saves everything to prefs and posts the remaining ms. When
 * elapsed passes the total, it posts TIMER_DONE and resets. Start also arms an AlarmManager
 * broadcast for the end, and pause and reset cancel it.
 */
package com.caldazo.disney.manager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.ImageView;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.prefs.PrefsStore;
import com.caldazo.disney.service.BaymaxReceiver;
import com.caldazo.walkr.util.CompatTransform;

import de.greenrobot.event.EventBus;

public class BaymaxTimerManager {

    private enum State {
        INIT, RUNNING, PAUSING
    }

    private State state = State.INIT;
    /**
     * Wall-clock time of the last fold into elapsedTime.
     */
    private long startTime;
    /**
     * Milliseconds counted down so far; the remaining time is totalTime minus this.
     */
    private long elapsedTime;
    private long totalTime;

    private Context context;
    private Handler handler;
    private ImageView hourHand;
    private ImageView minuteHand;
    private PendingIntent alarmIntent;

    /**
     * A tick that runs after pause or reset returns at once, so stale posted ticks end the loop;
     * startTimer removes a pending one before it posts its own.
     */
    private Runnable tickTask = new Runnable() {
        public void run() {
            if (state != State.RUNNING) {
                return;
            }
            accumulateElapsed();
            // Once elapsed passes the total, TIMER_DONE is posted and resetTimer zeroes all values
            // and cancels the system alarm.
            if (elapsedTime > totalTime) {
                elapsedTime = totalTime;
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_DONE, null));
                resetTimer();
            } else {
                updateHands();
                saveState();
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_UPDATE, totalTime - elapsedTime));
                // The next tick comes in one second; the remaining time is read from the wall
                // clock, so late ticks do not drift.
                handler.postDelayed(this, 1000L);
            }
        }
    };

    public BaymaxTimerManager(Context context) {
        Log.d("HomeTimerHelper", "HomeTimerHelper");
        this.context = context;
        handler = new Handler();
        // Registration makes onEventMainThread receive timer events on the main thread.
        EventBus.getDefault().register(this);
    }

    public void setHands(ImageView hourHand, ImageView minuteHand) {
        this.hourHand = hourHand;
        this.minuteHand = minuteHand;
        updateHands();
    }

    // What TimerPage restores: the remaining time is total - progress - (now - cursor) while running.
    private void saveState() {
        PrefsStore prefs = BaymaxApplication.getInstance().getPrefs();
        prefs.setString("KEY_TIMER_STATE", "TIMER_STATE_" + state.name());
        prefs.setLong("KEY_TIMER_TOTAL", totalTime);
        prefs.setLong("KEY_TIMER_PROGRESS", elapsedTime);
        prefs.setLong("KEY_TIMER_CURSOR", startTime);
    }

    private void startTimer() {
        // Starting with no total set, or while already running, does nothing.
        if (state == State.RUNNING || totalTime == 0L) {
            return;
        }
        // startTime is taken now, so a resumed timer does not count the paused span.
        startTime = System.currentTimeMillis();
        state = State.RUNNING;
        handler.removeCallbacks(tickTask);
        handler.postDelayed(tickTask, 1000L);
        scheduleAlarm();
        saveState();
    }

    /**
     * Changes only the total, leaving the state and the elapsed time as they are.
     */
    private void setTotalTime(long duration) {
        totalTime = duration;
        updateHands();
        saveState();
    }

    private void pauseTimer() {
        if (state != State.RUNNING) {
            return;
        }
        // Folds the time since the last tick in before leaving RUNNING.
        accumulateElapsed();
        state = State.PAUSING;
        cancelAlarm();
        saveState();
    }

    private void resetTimer() {
        state = State.INIT;
        startTime = 0L;
        elapsedTime = 0L;
        totalTime = 0L;
        updateHands();
        cancelAlarm();
        saveState();
    }

    private void scheduleAlarm() {
        Intent intent = new Intent(context, BaymaxReceiver.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("timer_action");
        intent.putExtra("timer_total", totalTime);
        alarmIntent = PendingIntent.getBroadcast(context, 
                2000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Fires after the remaining time on the elapsed-realtime clock, which wall-clock changes
        // do not move: a 300,000 ms total with 120,000 elapsed fires 180,000 ms from now. Request
        // code 2000 with FLAG_CANCEL_CURRENT replaces any earlier timer PendingIntent.
        AlarmHelper.setAlarm(context, AlarmManager.ELAPSED_REALTIME_WAKEUP, 
                SystemClock.elapsedRealtime() + totalTime - elapsedTime, alarmIntent);
    }

    private void cancelAlarm() {
        AlarmHelper.cancelAlarm(context, alarmIntent);
    }

    private void accumulateElapsed() {
        long currentTime = System.currentTimeMillis();
        elapsedTime = elapsedTime + (currentTime - startTime);
        startTime = currentTime;
    }

    /**
     * If TimeUtils splits 1 h 25 min 30 s remaining into 1, 25 and 30, the minute hand sits at 150
     * + 3 = 153° and the hour hand at 30 + 12.5 = 42.5°.
     */
    private void updateHands() {
        long remainingTime = totalTime - elapsedTime;
        int hours = TimeUtils.toHours(remainingTime);
        int minutes = TimeUtils.toMinutesPart(remainingTime);
        int seconds = TimeUtils.toSecondsPart(remainingTime);
        float minuteDegree = 6 * minutes + 6 * seconds / 60f;
        CompatTransform.setRotation(minuteHand, minuteDegree);
        float hourDegree = 30 * hours + 30 * minutes / 60f;
        CompatTransform.setRotation(hourHand, hourDegree);
    }

    public void onEventMainThread(EventBusHelper.Event event) {
        switch (event.type) {
            case TIMER_START: {
                startTimer();
                break;
            }
            case TIMER_PAUSE: {
                pauseTimer();
                break;
            }
            case TIMER_RESET: {
                resetTimer();
                break;
            }
            case TIMER_CHANGE: {
                // TIMER_CHANGE must carry a Long duration in milliseconds.
                setTotalTime((Long) event.data);
                break;
            }
            default: {
                break;
            }
        }
    }
}
