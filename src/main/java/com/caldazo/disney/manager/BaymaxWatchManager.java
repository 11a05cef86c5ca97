/*
 * Runs a stopwatch counted in hundredths of a second, controlled by EventBus events. While it
 * runs, a repeating ValueAnimator calls updateDisplay every frame, which adds the ticks since
 * lastTick and shows the total and current-lap time in two TextViews. Laps are loaded from the
 * cache at construction, appended and stored on STOPWATCH_POINT, and deleted on reset. Every state
 * change is written to prefs.
 */
package com.caldazo.disney.manager;

import android.widget.TextView;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;
import com.nineoldandroids.animation.ValueAnimator;

import de.greenrobot.event.EventBus;

import java.util.List;

public class BaymaxWatchManager {

    private List<BaymaxModel.StopwatchState> laps;

    private enum State {
        INIT, RUNNING, PAUSING
    }

    private State state = State.INIT;
    /**
     * Last reading of currentTicks, in hundredths of a second.
     */
    private long lastTick = 0;
    private long elapsedTicks = 0;
    /**
     * elapsedTicks at the last lap, which is where the current lap starts.
     */
    private long lapBaseTicks = 0;
    private ValueAnimator animator;

    private TextView mainTimeView;
    private TextView lapTimeView;

    ValueAnimator.AnimatorUpdateListener animatorListener = new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateDisplay();
        }
    };

    public BaymaxWatchManager() {
        // The animated values are never read; the animator, repeating forever through -1, only
        // serves as a per-frame callback for updateDisplay.
        animator = ValueAnimator.ofInt(0, 10);
        animator.setDuration(1000L);
        animator.setRepeatCount(-1);
        animator.addUpdateListener(animatorListener);
        // Earlier laps come from the cache, so lap numbering continues from them.
        laps = BaymaxApplication.getInstance().getCacheHelper().getStopwatches();
        EventBus.getDefault().register(this);
    }

    /**
     * Must be called before start or reset, because both write into these views.
     */
    public void setTimeViews(TextView mainTimeView, TextView lapTimeView) {
        this.mainTimeView = mainTimeView;
        this.lapTimeView = lapTimeView;
    }

    private void setState(State state) {
        this.state = state;
        BaymaxApplication.getInstance().getPrefs().setString("KEY_STOPWATCH_STATE", "STOPWATCH_STATE_" + state.name());
    }

    private void startStopwatch() {
        if (state != State.RUNNING) {
            // lastTick is reset to now, so time spent paused is not added.
            lastTick = currentTicks();
            animator.start();
            setState(State.RUNNING);
        }
    }

    private void pauseStopwatch() {
        if (state == State.RUNNING) {
            // Cancelling stops the frame updates; elapsedTicks keeps its value from the last
            // frame.
            animator.cancel();
            setState(State.PAUSING);
        }
    }

    private void recordLap() {
        if (state != State.RUNNING) {
            return;
        }
        BaymaxModel.StopwatchState watchLap = new BaymaxModel.StopwatchState();
        watchLap.count = laps.size() + 1;
        // Uses elapsedTicks as of the last frame, not a fresh reading.
        watchLap.elapsed = elapsedTicks;
        // duration receives this lap's length. A lap base of 1,500 ticks and
        // 4,200 elapsed give 2,700 ticks, which is 27 s.
        watchLap.duration = elapsedTicks - lapBaseTicks;
        laps.add(watchLap);
        BaymaxApplication.getInstance().getCacheHelper().insertStopwatch(watchLap);
        lapBaseTicks = elapsedTicks;
        EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.STOPWATCH_INSERT, watchLap));
    }

    private void resetStopwatch() {
        elapsedTicks = 0;
        lapBaseTicks = 0;
        lastTick = 0;
        laps.clear();
        BaymaxApplication.getInstance().getCacheHelper().deleteStopwatches();
        animator.cancel();
        mainTimeView.setText(TimeUtils.formatHundredths(elapsedTicks));
        lapTimeView.setText(TimeUtils.formatHundredths(elapsedTicks));
        setState(State.INIT);
    }

    private void updateDisplay() {
        long currentTick = currentTicks();
        elapsedTicks = elapsedTicks + (currentTick - lastTick);
        lastTick = currentTick;
        mainTimeView.setText(TimeUtils.formatHundredths(elapsedTicks));
        lapTimeView.setText(TimeUtils.formatHundredths(elapsedTicks - lapBaseTicks));
    }

    /**
     * Hundredths of a second from the wall clock: 1,234 ms gives 123.
     */
    private long currentTicks() {
        return System.currentTimeMillis() / 10L;
    }

    public void onEventMainThread(EventBusHelper.Event event) {
        switch (event.type) {
            case STOPWATCH_START : {
                startStopwatch();
                break;
            }
            case STOPWATCH_PAUSE : {
                pauseStopwatch();
                break;
            }
            case STOPWATCH_POINT : {
                recordLap();
                break;
            }
            case STOPWATCH_RESET : {
                resetStopwatch();
                break;
            }
            default : {
                break;
            }
        }
    }
}
