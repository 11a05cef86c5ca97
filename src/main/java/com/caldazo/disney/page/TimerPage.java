/*
 * A countdown timer setup page. Three seek pickers set a duration: hours from 0 to 12, minutes and
 * seconds from 0 to 59. The page does not count down itself. It posts TIMER_START, TIMER_PAUSE,
 * TIMER_RESET and TIMER_CHANGE events on EventBus and redraws from TIMER_UPDATE and TIMER_DONE
 * events received in onEventMainThread. bind wires the views, hands the clock hand images to the
 * timer manager, restores saved state from prefs and registers with EventBus last. onRecycle
 * unregisters.
 */
package com.caldazo.disney.page;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.view.SeekbarPicker;
import com.caldazo.walkr.view.RoundRectButton;

import de.greenrobot.event.EventBus;

public class TimerPage extends BaseModelPage {
    /**
     * True from a start until a pause, a reset or TIMER_DONE. It decides whether the start button
     * posts PAUSE or START, and it is restored to true when prefs say the timer is running.
     */
    private boolean running = false;
    private RoundRectButton startButton;
    private TextView totalTimeText;
    private SeekbarPicker hourPicker;
    private SeekbarPicker minutePicker;
    private SeekbarPicker secondPicker;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == AppResources.Id.timer_start) {
                // With all pickers at zero a tap does nothing: no event is posted, running stays
                // the same and the label is not changed.
                if (getTotalTime() == 0) {
                    return;
                }
                if (running) {
                    EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_PAUSE, null));
                    startButton.setText(AppResources.StringResources.start);
                } else {
                    EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_START, null));
                    // The label always shows the next action, so it reads pause while running and
                    // start while paused.
                    startButton.setText(AppResources.StringResources.pause);
                }
                running = !running;
                // The pickers are locked after both start and pause. Only reset or TIMER_DONE
                // enables them again, so a paused duration cannot be edited.
                setSeekBarsEnabled(false);
            } else if (v.getId() == AppResources.Id.timer_reset) {
                running = false;
                resetPickers();
                setSeekBarsEnabled(true);
                startButton.setText(AppResources.StringResources.start);
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_RESET, null));
                // After TIMER_RESET, a zero total is posted as a Long, the same type getTotalTime
                // sends, so TIMER_CHANGE listeners see the cleared pickers.
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_CHANGE, 0L));
            }
        }
    };

    private SeekbarPicker.OnSeekChangeListener numChangeListener = new SeekbarPicker.OnSeekChangeListener() {
        @Override
        public void onSeekChanged(int value, boolean fromUser) {
            // Only changes reported with fromUser true refresh the text and post TIMER_CHANGE.
            // Values set in code with fromUser false do not echo back as change events.
            if (fromUser) {
                refreshTotalText();
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.TIMER_CHANGE, getTotalTime()));
            }
        }
    };

    @Override
    protected void onRecycle() {
        // Pairs with the register call at the end of bind, so a recycled holder stops receiving
        // timer events.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(BaymaxModel model) {
        totalTimeText = (TextView) finder.find(AppResources.Id.total_time).getView();
        finder.find(AppResources.Id.timer_reset).setClickListener(clickListener);
        startButton = (RoundRectButton) finder.find(AppResources.Id.timer_start).getView();
        startButton.setOnClickListener(clickListener);

        hourPicker = (SeekbarPicker) finder.find(AppResources.Id.picker_hour).getView();
        minutePicker = (SeekbarPicker) finder.find(AppResources.Id.picker_minute).getView();
        secondPicker = (SeekbarPicker) finder.find(AppResources.Id.picker_second).getView();
        BaymaxApplication.getInstance().getTimerManager().setHands(
                (ImageView) finder.find(AppResources.Id.clock_hour).getView(),
                (ImageView) finder.find(AppResources.Id.clock_minute).getView());

        // The hour limit is 12, so the longest duration that can be set is 12:59:59.
        hourPicker.setNumMax(12);
        hourPicker.setSeekTitle(AppResources.StringResources.hour);
        minutePicker.setNumMax(59);
        minutePicker.setSeekTitle(AppResources.StringResources.minute);
        secondPicker.setNumMax(59);
        secondPicker.setSeekTitle(AppResources.StringResources.second);
        hourPicker.setNumChangeListener(numChangeListener);
        minutePicker.setNumChangeListener(numChangeListener);
        secondPicker.setNumChangeListener(numChangeListener);

        // This must run after the pickers, their limits and startButton are assigned, because it
        // sets picker values and may relabel the button and lock the pickers.
        restoreTimerState();

        refreshTotalText();
        // Registered last, so an event delivered here finds the pickers and the total text view
        // already assigned.
        EventBus.getDefault().register(this);
    }

    private void setSeekBarsEnabled(boolean enabled) {
        hourPicker.setSeekBarEnable(enabled);
        minutePicker.setSeekBarEnable(enabled);
        secondPicker.setSeekBarEnable(enabled);
    }

    private void refreshTotalText() {
        String time = TimeUtils.formatHms(
                TimeUtils.toMillis(hourPicker.getNumCur(), minutePicker.getNumCur(),
                        secondPicker.getNumCur()));
        totalTimeText.setText(time);
    }

    /**
     * Computed fresh from the three pickers on each call. The start guard and each TIMER_CHANGE
     * therefore use whatever the pickers show at that moment.
     */
    private long getTotalTime() {
        return TimeUtils.toMillis(hourPicker.getNumCur(), minutePicker.getNumCur(), secondPicker.getNumCur());
    }

    private void restoreTimerState() {
        long total = BaymaxApplication.getInstance().getPrefs()
                .getLong("KEY_TIMER_TOTAL", 0L);
        long progress = BaymaxApplication.getInstance().getPrefs()
                .getLong("KEY_TIMER_PROGRESS", 0L);
        // Remaining time is the saved total minus the saved progress. For example, a total of
        // 60000 with a progress of 20000 gives 40000.
        long current = total - progress;
        String state = BaymaxApplication.getInstance().getPrefs()
                .getString("KEY_TIMER_STATE", "TIMER_STATE_INIT");
        if (state.equals("TIMER_STATE_RUNNING")) {
            // a running timer also loses the time passed since the stored cursor
            long timerCursor = BaymaxApplication.getInstance().getPrefs()
                    .getLong("KEY_TIMER_CURSOR", 0L);
            // For a running timer, the time since the saved cursor is also subtracted. For
            // example, 40000 remaining with the cursor 5000 earlier gives 35000, and any result at
            // or below zero becomes 0.
            long timeDeltaToCursor = System.currentTimeMillis() - timerCursor;
            current = current - timeDeltaToCursor;
            if (current <= 0) {
                current = 0;
            }
            running = true;
            startButton.setText(AppResources.StringResources.pause);
            setSeekBarsEnabled(false);
        }
        // The remaining time is split into hour, minute and second parts by TimeUtils, so each
        // picker shows only its own part.
        hourPicker.setNumCur(TimeUtils.toHours(current));
        minutePicker.setNumCur(TimeUtils.toMinutesPart(current));
        secondPicker.setNumCur(TimeUtils.toSecondsPart(current));
    }

    private void resetPickers() {
        hourPicker.setNumCur(0);
        minutePicker.setNumCur(0);
        secondPicker.setNumCur(0);
        refreshTotalText();
    }

    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.TIMER_UPDATE) {
            // TIMER_UPDATE must carry a Long. Any other type throws ClassCastException, and null
            // throws on unboxing.
            long time = (Long) event.data;
            hourPicker.setNumCur(TimeUtils.toHours(time));
            minutePicker.setNumCur(TimeUtils.toMinutesPart(time));
            secondPicker.setNumCur(TimeUtils.toSecondsPart(time));
            refreshTotalText();
        } else if (event.type == EventBusHelper.Type.TIMER_DONE) {
            // Returns to the idle state the way the reset button does, but posts no events in
            // return.
            running = false;
            setSeekBarsEnabled(true);
            resetPickers();
            startButton.setText(AppResources.StringResources.start);
        }
    }
}
