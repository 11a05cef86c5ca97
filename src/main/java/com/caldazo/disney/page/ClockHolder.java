/*
 * Drives a live clock card. bind caches the views and the 24-hour setting, then starts a Handler
 * runnable that re-posts itself every 1000 ms. Each tick reads the current time and redraws only
 * what changed since the last tick: the time text, and the second, minute and hour hands.
 * onRecycle removes the pending tick.
 */
package com.caldazo.disney.page;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.util.CompatTransform;

import java.util.Calendar;

public class ClockHolder extends BaseModelPage {
    private Handler handler = new Handler();
    private boolean use24Hour;

    private TextView timeText;
    private TextView amPmText;

    private ImageView hourHand;
    private ImageView minuteHand;
    private ImageView secondHand;

    /**
     * Starting at -1, no real time matches, so the first tick draws the text and every hand.
     */
    private int lastHour = -1;
    private int lastMinute = -1;
    private int lastSecond = -1;

    @Override
    protected void bind(BaymaxModel item) {
        use24Hour = BaymaxApplication.getInstance().getPrefs().is24HourFormat();

        timeText = (TextView) finder.find(AppResources.Id.clock_time).getView();
        amPmText = (TextView) finder.find(AppResources.Id.am_pm).getView();

        hourHand = (ImageView) finder.find(AppResources.Id.clock_hour).getView();
        minuteHand = (ImageView) finder.find(AppResources.Id.clock_minute).getView();
        secondHand = (ImageView) finder.find(AppResources.Id.clock_second).getView();

        amPmText.setVisibility(use24Hour ? View.INVISIBLE : View.VISIBLE);

        // The pending tick is removed before posting, so binding again never leaves two tickers
        // running.
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    @Override
    protected void onRecycle() {
        handler.removeCallbacks(ticker);
    }

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            Calendar calendar = Calendar.getInstance();
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            // This check runs before lastMinute and lastHour are updated below, so that it
            // compares against the previous tick.
            if (hour != lastHour || minute != lastMinute) {
                timeText.setText(TimeUtils.formatClock(hour, minute, use24Hour));
                if (!use24Hour) {
                    amPmText.setText(TimeUtils.getAmPmLabel(itemView.getContext(), hour));
                }
            }

            if (second != lastSecond) {
                lastSecond = second;
                // 6 degrees per second: 45 s gives 270°.
                float rotateS = 6 * lastSecond;
                CompatTransform.setRotation(secondHand, rotateS);
            }

            if (minute != lastMinute) {
                lastMinute = minute;
                float rotateM = 6 * lastMinute;
                CompatTransform.setRotation(minuteHand, rotateM);
            }

            if (hour != lastHour) {
                lastHour = hour;
                // Recomputed only when the hour changes, using the minute already stored this
                // tick. A first tick at 14:20 gives 420 + 10 = 430°.
                float rotateH = 30 * lastHour + 30F * lastMinute / 60;
                CompatTransform.setRotation(hourHand, rotateH);
            }

            handler.postDelayed(this, 1000);
        }
    };
}
