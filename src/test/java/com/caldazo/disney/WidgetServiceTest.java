/*
 * Robolectric tests for the alarm-clock home-screen widget drawn by WidgetAlarm, its refreshes by
 * BaymaxService, and the service's alarm reload when the day changes. Each test fixes the local
 * time by shifting the JVM default time zone (setLocalTime), creates a widget through the shadow
 * widget manager, then reads the inflated views back. Preferences in the application's PrefsStore
 * choose the 12/24-hour format and the theme. ShadowProviderUpdates lets provider-wide updates
 * reach the created widgets, and tearDown puts back the default zone that setUp recorded.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.caldazo.disney.AppResources.Id;
import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.manager.AlarmController;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.prefs.PrefsStore;
import com.caldazo.disney.service.BaymaxService;
import com.caldazo.disney.service.WidgetAlarm;
import com.caldazo.wukong.ServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetServiceTest.ShadowProviderUpdates.class)
public class WidgetServiceTest {
    /**
     * Zone in force before the test; TimeZone.setDefault is process-wide, so it must be restored
     * or later tests would read a shifted clock.
     */
    private TimeZone zone;
    private Application app;
    private ShadowAppWidgetManager widgets;

    /** Robolectric's widget manager drops updates addressed to a provider; the host hands them to its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowProviderUpdates extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Resolves the provider to the ids of every widget created for it and reuses the
            // per-id update, so a provider with no widgets changes nothing.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        zone = TimeZone.getDefault();
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
        TimeZone.setDefault(zone);
    }

    @Test
    public void widgetShowsTheClockAndOpensTheTabs() {
        // 15:00:05 local time, so the 12-hour clock reads 03:00 PM with 55 seconds left before the
        // minute turns.
        setLocalTime(15, 0);
        int id = widgets.createWidget(WidgetAlarm.class, AppResources.Layout.layout_widget_alarm);
        // The default of false means this passes only if adding the widget stored true.
        assertTrue(prefs().getBoolean("KEY_WIDGET_CLOCK", false));
        View widget = widgets.getViewFor(id);
        Calendar now = Calendar.getInstance();
        // Indexed by DAY_OF_WEEK - 1, so Calendar.SUNDAY (1) maps to week_7 and MONDAY (2) to
        // week_1.
        int[] weekdays = {AppResources.StringResources.week_7, AppResources.StringResources.week_1,
                AppResources.StringResources.week_2, AppResources.StringResources.week_3,
                AppResources.StringResources.week_4, AppResources.StringResources.week_5,
                AppResources.StringResources.week_6};
        assertEquals("03:00", text(widget, Id.clock_time));
        assertEquals("PM", text(widget, Id.clock_am_pm));
        assertEquals(View.VISIBLE, widget.findViewById(Id.clock_am_pm).getVisibility());
        assertEquals(app.getString(weekdays[now.get(Calendar.DAY_OF_WEEK) - 1]), text(widget, Id.clock_week));
        // Calendar months start at 0, hence the + 1.
        assertEquals(String.format("%d / %02d / %02d", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
                now.get(Calendar.DATE)), text(widget, Id.clock_year));
        assertEquals(View.VISIBLE, widget.findViewById(Id.day_bg).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(Id.night_bg).getVisibility());
        // 6x96 hands: the hour hand at 90 degrees lies flat, the minute hand at 0 stands up
        assertEquals(96, hand(widget, Id.clock_hour).getWidth());
        assertEquals(6, hand(widget, Id.clock_minute).getWidth());

        int[] buttons = {Id.action_clock, Id.action_stopwatch, Id.action_timer};
        // Button index equals the ViewPager page, so each click must open HomeActivity on tab 0, 1
        // or 2.
        for (int tab = 0; tab < buttons.length; tab++) {
            widget.findViewById(buttons[tab]).performClick();
            // Takes the intent launched by the clicked button's pending intent, which is then both
            // resolved and used to build the activity.
            Intent open = shadowOf(app).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(),
                    app.getPackageManager().resolveActivity(open, 0).activityInfo.name);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
            assertEquals(tab, ((ViewPager) home.findViewById(Id.view_pager)).getCurrentItem());
        }
    }

    @Test
    public void widgetLookFollowsThemeAndHourFormatAndTheLastRemovalClearsTheFlag() {
        // 21:00 falls in the night look under the default automatic theme.
        setLocalTime(21, 0);
        int id = widgets.createWidget(WidgetAlarm.class, AppResources.Layout.layout_widget_alarm);
        View widget = widgets.getViewFor(id);
        // auto at night
        assertEquals(View.VISIBLE, widget.findViewById(Id.night_bg).getVisibility());
        assertEquals(View.INVISIBLE, widget.findViewById(Id.day_bg).getVisibility());
        assertEquals(AppResources.Drawable.clock_background_night, imageRes(widget, Id.clock_bg));
        assertEquals(0xFF777777, ((TextView) widget.findViewById(Id.clock_time)).getCurrentTextColor());

        // Changing preferences alone redraws nothing here; the explicit update broadcast for this
        // id makes the provider redraw, and TestSupport.idle lets it run.
        prefs().setString("KEY_BAYMAX_THEME", "THEME_DAY");
        prefs().setBoolean("KEY_24_HOUR", true);
        Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, WidgetAlarm.class);
        app.sendBroadcast(update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id}));
        TestSupport.idle();
        assertEquals(View.VISIBLE, widget.findViewById(Id.day_bg).getVisibility());
        assertEquals(AppResources.Drawable.clock_background_day, imageRes(widget, Id.clock_bg));
        assertEquals(0xFF666666, ((TextView) widget.findViewById(Id.clock_time)).getCurrentTextColor());
        assertEquals("21:00", text(widget, Id.clock_time));
        // The AM/PM label is removed from the layout (GONE), not just hidden, in 24-hour mode.
        assertEquals(View.GONE, widget.findViewById(Id.clock_am_pm).getVisibility());

        // Delivers the broadcast the provider gets when its last widget is removed; the default of
        // true below fails unless false was stored.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertFalse(prefs().getBoolean("KEY_WIDGET_CLOCK", true));
    }

    @Test
    public void applicationStartsTheServiceThatRefreshesTheWidget() {
        // The application registered and started the service at launch; its start intent is picked
        // up here and reused.
        assertTrue(ServiceRegistry.getInstance().isRegistered(BaymaxService.class));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(BaymaxService.class.getName(), start.getComponent().getClassName());
        ServiceController<BaymaxService> service = Robolectric.buildService(BaymaxService.class, start)
                .create().startCommand(0, 1);
        int id = widgets.createWidget(WidgetAlarm.class, AppResources.Layout.layout_widget_alarm);
        View amPm = widgets.getViewFor(id).findViewById(Id.clock_am_pm);

        // Timings pin the service's own refresh: nothing at 999 ms after start, a redraw at 1000
        // ms, then the next only 30000 ms later.
        prefs().setBoolean("KEY_24_HOUR", true);
        TestSupport.idleFor(999);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        TestSupport.idleFor(1);
        assertEquals(View.GONE, amPm.getVisibility());
        prefs().setBoolean("KEY_24_HOUR", false);
        TestSupport.idleFor(29999);
        assertEquals(View.GONE, amPm.getVisibility());
        TestSupport.idleFor(1);
        assertEquals(View.VISIBLE, amPm.getVisibility());
        prefs().setBoolean("KEY_24_HOUR", true);
        // A time tick redraws at once, without waiting for the timed refresh.
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idle();
        assertEquals(View.GONE, amPm.getVisibility());

        service.destroy();
        // Destroying the service issues a new start request for it.
        Intent again = shadowOf(app).getNextStartedService();
        assertEquals(BaymaxService.class.getName(), again.getComponent().getClassName());
        // the destroyed service neither hears the clock nor refreshes on its own
        prefs().setBoolean("KEY_24_HOUR", false);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        // 30000 ms spans a full refresh interval, so a live timer would have redrawn by now.
        TestSupport.idleFor(30000);
        assertEquals(View.GONE, amPm.getVisibility());
    }

    @Test
    public void serviceSkipsRedrawsOnceTheLastWidgetIsGone() {
        Robolectric.buildService(BaymaxService.class).create().startCommand(0, 1);
        int id = widgets.createWidget(WidgetAlarm.class, AppResources.Layout.layout_widget_alarm);
        // The widget stays in the shadow manager; only the flag is cleared. After a tick and 31000
        // ms, a redraw would have hidden AM/PM, so a visible label shows nothing was drawn.
        widgets.getAppWidgetProviderFor(id).onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        prefs().setBoolean("KEY_24_HOUR", true);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        TestSupport.idleFor(31000);
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(Id.clock_am_pm).getVisibility());
    }

    @Test
    public void startCommandReloadsTheAlarmsWhenTheDayChanged() {
        // Etc/GMT+12 is UTC-12 (the sign is reversed in Etc zone names).
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        ServiceController<BaymaxService> service = Robolectric.buildService(BaymaxService.class).create()
                .startCommand(0, 1);
        TestSupport.idle();
        // stored behind the controller's back, so only a reload brings it in
        BaymaxModel.AlarmInfo alarm = AlarmHelper.createLunchAlarm();
        // One hour after the current hour at UTC+14, wrapping 23 to 0.
        alarm.hour = (Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT-14")).get(Calendar.HOUR_OF_DAY) + 1) % 24;
        BaymaxApplication.getInstance().getCacheHelper().insertAlarm(alarm);
        AlarmController controller = BaymaxApplication.getInstance().getAlarmController();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        service.startCommand(0, 2);
        TestSupport.idle();
        // Same zone, same day, so no reload: the controller does not know the alarm and nothing is
        // scheduled.
        assertNull(controller.getAlarm(alarm.stamp));
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // 26 hours ahead: always another day
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        service.startCommand(0, 3);
        TestSupport.idle();
        assertNotNull(controller.getAlarm(alarm.stamp));
        // The reload brought the alarm into the controller and scheduled alarms with the
        // AlarmManager.
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    private static Bitmap hand(View widget, int id) {
        // Assumes the widget set a bitmap on the hand's ImageView; the rotated bitmap's width is
        // what the hand tests compare.
        return ((BitmapDrawable) ((ImageView) widget.findViewById(id)).getDrawable()).getBitmap();
    }

    private static int imageRes(View view, int id) {
        // The shadow drawable records the resource id it was inflated from, so it can be compared
        // with AppResources.Drawable ids.
        return shadowOf(((ImageView) view.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static PrefsStore prefs() {
        return BaymaxApplication.getInstance().getPrefs();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Moves the default zone so that the real clock reads hour:minute:05 here. */
    private static void setLocalTime(int hour, int minute) {
        long day = 24 * 3600000L;
        long target = hour * 3600000L + minute * 60000L + 5000L;
        // Calendar time in millis is UTC-based, so this is how far the target time of day lies
        // ahead of the UTC time of day, in [0, 24h).
        long offset = Math.floorMod(target - Calendar.getInstance().getTimeInMillis(), day);
        // Folds the offset into (-12h, +12h]. With 08:00 UTC and target 21:00:05, 13h0m5s becomes
        // -10h59m55s, giving 21:00:05 on the previous day, which has the same time of day.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
    }
}
