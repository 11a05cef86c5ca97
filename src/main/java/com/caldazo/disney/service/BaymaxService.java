/*
 * Keeps the home-screen clock widget current while the service runs. Two paths rebuild it through
 * ClockWidgetHelper, and both check the KEY_WIDGET_CLOCK preference first. One is a receiver for
 * the system time tick, time change and time zone change broadcasts. The other is a handler loop
 * that first fires one second after each start command and then re-posts itself. onCreate creates
 * the handler that onStartCommand uses, and onDestroy tears both paths down.
 */
package com.caldazo.disney.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.ClockWidgetHelper;
import com.caldazo.disney.util.MessageHelper;
import com.caldazo.wukong.service.WukongService;

/**
 * App 全局主服务，主要用来运行 widget 相关任务
 */
public class BaymaxService extends WukongService {

    private TickHandler alarmHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        alarmHandler = new TickHandler();
        IntentFilter clockFilter = new IntentFilter();
        clockFilter.addAction(Intent.ACTION_TIME_TICK);
        clockFilter.addAction(Intent.ACTION_TIME_CHANGED);
        clockFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // ACTION_TIME_TICK is only delivered to receivers registered at runtime, so this receiver
        // lives for the service's lifetime and is removed in onDestroy.
        registerReceiver(clockReceiver, clockFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing pending messages first keeps repeated start commands from running several
        // refresh loops side by side.
        alarmHandler.removeCallbacksAndMessages(null);
        MessageHelper.sendWhatDelayed(alarmHandler, 1001, 1000L);
        BaymaxApplication.getInstance().getAlarmController().checkDayChange();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(clockReceiver);
        // The loop re-posts itself forever, so removing its messages here is what stops it once
        // the service is destroyed.
        alarmHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private final BroadcastReceiver clockReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BaymaxApplication.getInstance().getPrefs().getBoolean("KEY_WIDGET_CLOCK", false)) {
                RemoteViews views = ClockWidgetHelper.buildClockWidget(context);
                ClockWidgetHelper.updateWidget(context, views, WidgetAlarm.class);
            }
        }
    };

    private class TickHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    // The loop re-posts even while the preference is off, so it keeps running and
                    // refreshes the widget again as soon as the preference is turned back on.
                    if (BaymaxApplication.getInstance().getPrefs().getBoolean("KEY_WIDGET_CLOCK", false)) {
                        RemoteViews views = ClockWidgetHelper.buildClockWidget(getApplicationContext());
                        ClockWidgetHelper.updateWidget(getApplicationContext(), views, WidgetAlarm.class);
                    }
                    // 每 30 秒刷新一次时钟 widget
                    MessageHelper.sendWhatDelayed(alarmHandler, 1001, 30000L);
                    break;
            }
        }
    }
}
