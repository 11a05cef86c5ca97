/*
 * Builds the RemoteViews for a home-screen clock widget and for an ongoing alarm notification.
 * Each is styled for day or night and carries clock-hand images rotated to a time.
 * buildClockWidget fills texts and hands from the current time and prefs, and wires three buttons
 * to activity intents; updateWidget pushes such views to every widget of a provider.
 * updateAlarmNotification does the same for one alarm's set time in a smaller layout and posts it
 * through showNotification under id 100, or cancels id 100 when there is no alarm or notifications
 * are off. Both builders share the night test and loadRotatedBitmap.
 */
package com.caldazo.disney.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.model.BaymaxModel;

import java.util.Calendar;

public class ClockWidgetHelper {

    /**
     * Every call uses request code 0 and no flags, so the three widget buttons get separate
     * PendingIntents only because their actions differ; a second call with the same action returns
     * the PendingIntent the system already holds for it.
     */
    private static PendingIntent createActivityPendingIntent(Context context, String action) {
        Intent intent = new Intent(action);
        return PendingIntent.getActivity(context, 0, intent, 0);
    }

    /**
     * Turns the drawable about its centre by angle degrees clockwise, with filtering. At angles
     * that are not multiples of 90 the result is the bounding box of the turned image, so a square
     * turned 45° grows by about 1.41 in each side.
     */
    private static Bitmap loadRotatedBitmap(Context context, float angle, int res) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), res);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    // 创建 Widget 的 RemoteViews
    public static RemoteViews buildClockWidget(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                AppResources.Layout.layout_widget_alarm);

        // The time is read once, so the text, the AM/PM label and both hands show the same minute.
        Calendar calendar = Calendar.getInstance();
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);

        boolean is24Hour = BaymaxApplication.getInstance().getPrefs().is24HourFormat();

        // 时钟
        remoteViews.setViewVisibility(AppResources.Id.clock_am_pm, is24Hour ? View.GONE : View.VISIBLE);
        // The label is filled even in 24-hour mode, where the line above has hidden it.
        remoteViews.setTextViewText(AppResources.Id.clock_am_pm, TimeUtils.getAmPmLabel(context, hour));
        remoteViews.setTextViewText(AppResources.Id.clock_time, TimeUtils.formatClock(hour, minute, is24Hour));
        remoteViews.setTextViewText(AppResources.Id.clock_week, AlarmHelper.getWeekdayName());
        remoteViews.setTextViewText(AppResources.Id.clock_year, AlarmHelper.getTodayDate());
        // The minute hand turns 6° per minute, so 15 past gives 90°.
        float minuteRotate = 6 * minute;
        // The hour hand turns 30° per hour plus 0.5° per minute. HOUR_OF_DAY runs 0 to 23, so
        // 14:30 gives 420 + 15 = 435°, one full turn past 75°, which is the same position as 2:30.
        float hourRotate = 30 * hour + 30 * minute / 60f;

        String theme = BaymaxApplication.getInstance().getPrefs().getTheme();

        // Night styling applies when the theme is THEME_NIGHT, or THEME_AUTO while
        // AppUiHelper.isDayTheme() is false; any other value takes the day branch.
        if (theme.equals("THEME_NIGHT") || (theme.equals("THEME_AUTO") && !AppUiHelper.isDayTheme())) {
            remoteViews.setViewVisibility(AppResources.Id.night_bg, View.VISIBLE);
            remoteViews.setViewVisibility(AppResources.Id.day_bg, View.INVISIBLE);
            remoteViews.setImageViewResource(AppResources.Id.clock_bg,
                    AppResources.Drawable.clock_background_night);
            remoteViews.setTextColor(AppResources.Id.clock_time, 0xFF777777);
            remoteViews.setTextColor(AppResources.Id.clock_am_pm, 0xFF777777);
            remoteViews.setTextColor(AppResources.Id.clock_week, 0xFF777777);
            remoteViews.setTextColor(AppResources.Id.clock_year, 0xFF777777);
            // setInt calls setBackgroundResource on the remote view by method name, which is how
            // RemoteViews sets a background drawable.
            remoteViews.setInt(AppResources.Id.clock_week, "setBackgroundResource",
                    AppResources.Drawable.rect_bg_night);
            remoteViews.setInt(AppResources.Id.clock_year, "setBackgroundResource",
                    AppResources.Drawable.rect_bg_night);
            remoteViews.setInt(AppResources.Id.action_clock, "setBackgroundResource",
                    AppResources.Drawable.circle_bg_night);
            remoteViews.setInt(AppResources.Id.action_stopwatch, "setBackgroundResource",
                    AppResources.Drawable.circle_bg_night);
            remoteViews.setInt(AppResources.Id.action_timer, "setBackgroundResource",
                    AppResources.Drawable.circle_bg_night);

            // Hour and minute hands are separate night drawables, each turned by its own angle and
            // set as a bitmap on its ImageView.
            Bitmap hourBitmap = loadRotatedBitmap(context, hourRotate,
                    AppResources.Drawable.widget_hour_night);
            remoteViews.setImageViewBitmap(AppResources.Id.clock_hour, hourBitmap);
            Bitmap minuteBitmap = loadRotatedBitmap(context, minuteRotate,
                    AppResources.Drawable.widget_minute_night);
            remoteViews.setImageViewBitmap(AppResources.Id.clock_minute, minuteBitmap);
        } else {
            // The day branch sets the same views as the night branch, using day resources and the
            // darker 0xFF666666 text, so a view added to one branch needs its counterpart in the
            // other.
            remoteViews.setViewVisibility(AppResources.Id.night_bg, View.INVISIBLE);
            remoteViews.setViewVisibility(AppResources.Id.day_bg, View.VISIBLE);
            remoteViews.setImageViewResource(AppResources.Id.clock_bg,
                    AppResources.Drawable.clock_background_day);
            remoteViews.setTextColor(AppResources.Id.clock_time, 0xFF666666);
            remoteViews.setTextColor(AppResources.Id.clock_am_pm, 0xFF666666);
            remoteViews.setTextColor(AppResources.Id.clock_week, 0xFF666666);
            remoteViews.setTextColor(AppResources.Id.clock_year, 0xFF666666);
            remoteViews.setInt(AppResources.Id.clock_week, "setBackgroundResource",
                    AppResources.Drawable.rect_bg_day);
            remoteViews.setInt(AppResources.Id.clock_year, "setBackgroundResource",
                    AppResources.Drawable.rect_bg_day);
            remoteViews.setInt(AppResources.Id.action_clock, "setBackgroundResource",
                    AppResources.Drawable.circle_bg_day);
            remoteViews.setInt(AppResources.Id.action_stopwatch, "setBackgroundResource",
                    AppResources.Drawable.circle_bg_day);
            remoteViews.setInt(AppResources.Id.action_timer, "setBackgroundResource",
                    AppResources.Drawable.circle_bg_day);

            Bitmap hourBitmap = loadRotatedBitmap(context, hourRotate,
                    AppResources.Drawable.widget_hour_day);
            remoteViews.setImageViewBitmap(AppResources.Id.clock_hour, hourBitmap);
            Bitmap minuteBitmap = loadRotatedBitmap(context, minuteRotate,
                    AppResources.Drawable.widget_minute_day);
            remoteViews.setImageViewBitmap(AppResources.Id.clock_minute, minuteBitmap);
        }

        // Click 事件
        remoteViews.setOnClickPendingIntent(AppResources.Id.action_clock,
                createActivityPendingIntent(context, "open_clock"));
        // All three buttons start activities by action alone; each button is bound to the action
        // string it is given.
        remoteViews.setOnClickPendingIntent(AppResources.Id.action_stopwatch,
                createActivityPendingIntent(context, "open_stopwatch"));
        remoteViews.setOnClickPendingIntent(AppResources.Id.action_timer,
                createActivityPendingIntent(context, "open_timer"));

        return remoteViews;
    }

    // 显示通知
    public static void showNotification(Context context, RemoteViews remoteViews, int id) {
        // The content intent opens an activity by action in a new task.
        Intent intent = new Intent("action_notification_alarm");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder.setContentIntent(pendingIntent)
                .setContent(remoteViews)
                .setSmallIcon(AppResources.Drawable.icon_cat_white);
        // setColor, the accent tint, is only called on API 21 and later.
        if (Build.VERSION.SDK_INT >= 21) {
            notificationBuilder.setColor(Color.WHITE);
        }
        Notification notification = notificationBuilder.build();
        // The flags field is assigned, not combined, so only FLAG_ONGOING_EVENT remains. The
        // notification cannot be swiped away and stays until cancelNotification is called with the
        // same id.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .notify(id, notification);
    }

    // 取消通知
    public static void cancelNotification(Context context, int id) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
    }

    // 更新 Widget
    public static void updateWidget(Context context, RemoteViews remoteViews,
                                    Class<?> providerClass) {
        // Replaces the views of every placed widget of providerClass at once.
        AppWidgetManager.getInstance(context)
                .updateAppWidget(new ComponentName(context, providerClass), remoteViews);
    }

    // 显示时钟通知
    public static void updateAlarmNotification(BaymaxModel.AlarmInfo alarm) {
        Context context = BaymaxApplication.getInstance().getApplicationContext();
        // A null alarm, or notifications switched off in prefs, removes the notification with id
        // 100, the same id showNotification uses below.
        if (alarm == null || !BaymaxApplication.getInstance().getPrefs().isNotifyOn()) {
            ClockWidgetHelper.cancelNotification(context, 100);
            return;
        }
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
                AppResources.Layout.notification_alarm);

        boolean is24Hour = BaymaxApplication.getInstance().getPrefs().is24HourFormat();

        remoteViews.setViewVisibility(AppResources.Id.am_pm, is24Hour ? View.GONE : View.VISIBLE);
        remoteViews.setTextViewText(AppResources.Id.am_pm,
                TimeUtils.getAmPmLabel(context, alarm.hour));
        remoteViews.setTextViewText(AppResources.Id.alarm_time,
                TimeUtils.formatClock(alarm.hour, alarm.minute, is24Hour));
        remoteViews.setTextViewText(AppResources.Id.alarm_day,
                AlarmHelper.getDayLabel(alarm));
        // With an empty or null label, the title view keeps the text it already has from the
        // layout.
        if (!TextUtils.isEmpty(alarm.label)) {
            remoteViews.setTextViewText(AppResources.Id.alarm_title, alarm.label);
        }
        // The hands show the alarm's set time, not the current time, with the same 6° per minute
        // and 30° per hour plus 0.5° per minute as the widget.
        float minuteRotate = 6 * alarm.minute;
        float hourRotate = 30 * alarm.hour + 30 * alarm.minute / 60f;

        String theme = BaymaxApplication.getInstance().getPrefs().getTheme();
        // This is the same night test as the widget; per theme, the notification only swaps the
        // background, the text colour and the hour hand.
        if (theme.equals("THEME_NIGHT") || (theme.equals("THEME_AUTO") && !AppUiHelper.isDayTheme())) {
            remoteViews.setViewVisibility(AppResources.Id.night_bg, View.VISIBLE);
            remoteViews.setImageViewResource(AppResources.Id.clock_bg,
                    AppResources.Drawable.mini_background_night);
            remoteViews.setTextColor(AppResources.Id.alarm_title, 0xFF777777);
            remoteViews.setTextColor(AppResources.Id.alarm_time, 0xFF777777);
            remoteViews.setTextColor(AppResources.Id.alarm_day, 0xFF777777);

            Bitmap hourBitmap = loadRotatedBitmap(context, hourRotate,
                    AppResources.Drawable.notify_hour_night);
            remoteViews.setImageViewBitmap(AppResources.Id.clock_hour, hourBitmap);
        } else {
            remoteViews.setViewVisibility(AppResources.Id.night_bg, View.INVISIBLE);
            remoteViews.setImageViewResource(AppResources.Id.clock_bg,
                    AppResources.Drawable.mini_background_day);
            remoteViews.setTextColor(AppResources.Id.alarm_title, 0xFF666666);
            remoteViews.setTextColor(AppResources.Id.alarm_time, 0xFF666666);
            remoteViews.setTextColor(AppResources.Id.alarm_day, 0xFF666666);

            Bitmap hourBitmap = loadRotatedBitmap(context, hourRotate,
                    AppResources.Drawable.notify_hour_day);
            remoteViews.setImageViewBitmap(AppResources.Id.clock_hour, hourBitmap);
        }

        // One minute-hand drawable serves both themes, so it is set after the branch.
        Bitmap minuteBitmap = loadRotatedBitmap(context, minuteRotate,
                AppResources.Drawable.notify_minute);
        remoteViews.setImageViewBitmap(AppResources.Id.clock_minute, minuteBitmap);

        ClockWidgetHelper.showNotification(context, remoteViews, 100);
    }
}
