/*
 * Exercises, under Robolectric, the settings page opened from the home screen and the rate and
 * upgrade prompts. Tests set the local hour with setLocalTime, start home through TestSupport, and
 * drive the settings controls. A theme or hour-format change finishes home, and restart builds the
 * new HomeActivity from the intent it started. Preferences are read through the app's PrefsStore.
 * Prompt tests count dialogs in ShadowDialog's shown list, and answer records, call by call,
 * whether a dialog appeared. The default zone is saved in setUp and restored in tearDown, because
 * setLocalTime replaces it.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.disney.AppResources.Id;
import com.caldazo.disney.activity.AddAlarmActivity;
import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.helper.AppUiHelper;
import com.caldazo.disney.prefs.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SettingsPromptsTest {
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        // Saved after the device setup and restored in tearDown.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
        TimeZone.setDefault(zone);
    }

    @Test
    public void settingsRestartInTheChosenThemeAndHourFormat() {
        // At 21:30:05 local, home starts in the night theme and, in the default 12-hour form,
        // shows 09:30.
        setLocalTime(21, 30);
        HomeActivity home = TestSupport.startHome().get();
        assertEquals(AppResources.StyleRes.Baymax_Theme_Night, home.getThemeResId());
        assertEquals("09:30", text(home, Id.clock_time));
        int[] images = {Id.day_image, Id.night_image, Id.auto_image};
        int[] marks = {Id.day_mark, Id.night_mark, Id.auto_mark};
        String[] themes = {"THEME_DAY", "THEME_NIGHT", "THEME_AUTO"};
        // auto follows the hour: night at 21:30
        int[] styles = {AppResources.StyleRes.Baymax_Theme_Day, AppResources.StyleRes.Baymax_Theme_Night,
                AppResources.StyleRes.Baymax_Theme_Night};
        // Each pass picks a theme in settings, which saves it and finishes home. It then checks
        // the new home's theme, and that only the chosen mark is ticked.
        for (int i = 0; i < images.length; i++) {
            home.findViewById(Id.button_setting).performClick();
            TestSupport.idle();
            home.findViewById(images[i]).performClick();
            assertEquals(themes[i], prefs().getTheme());
            assertTrue(home.isFinishing());
            home = restart(home);
            assertEquals(styles[i], home.getThemeResId());
            home.findViewById(Id.button_setting).performClick();
            TestSupport.idle();
            for (int j = 0; j < marks.length; j++) {
                assertEquals(i == j ? AppResources.Drawable.icon_mark : AppResources.Drawable.icon_unmark,
                        imageRes(home, marks[j]));
            }
            home.findViewById(Id.button_back).performClick();
            TestSupport.idle();
        }

        home.findViewById(Id.button_setting).performClick();
        TestSupport.idle();
        // The 24-hour switch saves at once and restarts home. The clock then reads 21:30, its
        // am_pm is hidden, and each card's am_pm is gone.
        home.findViewById(Id.h24_switch).performClick();
        assertTrue(prefs().is24HourFormat());
        home = restart(home);
        assertEquals("21:30", text(home, Id.clock_time));
        assertEquals(View.INVISIBLE, home.findViewById(Id.am_pm).getVisibility());
        assertEquals(View.GONE, findCard(home, "08:30").findViewById(Id.am_pm).getVisibility());
        home.findViewById(Id.alarm_add).performClick();
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        View picker = add.findViewById(Id.clock_picker_container);
        assertEquals(View.INVISIBLE, picker.findViewById(Id.am_pm).getVisibility());
        // The editor's hour picker starts on the current hour, in 24-hour form.
        assertEquals("21", text(picker.findViewById(Id.picker_hour), Id.num_selected));

        home.findViewById(Id.button_setting).performClick();
        TestSupport.idle();
        assertTrue(((CheckBox) home.findViewById(Id.h24_switch)).isChecked());
        assertEquals("1.0", text(home, Id.about_version_code));
        home.findViewById(Id.button_back).performClick();
        TestSupport.idle();
        // Back replaces the settings views with the tabs, so h24_switch no longer resolves.
        assertNull(home.findViewById(Id.h24_switch));
        assertNotNull(home.findViewById(Id.tab_alarm));
    }

    @Test
    public void settingsSwitchTheNotificationAndOpenTheStorePages() {
        setLocalTime(15, 30);
        HomeActivity home = TestSupport.startHome().get();
        // Switching the 08:30 card on posts notification 100 for the next alarm.
        findCard(home, "08:30").findViewById(Id.button_switch).performClick();
        TestSupport.idle();
        NotificationManager notifications = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(notifications).getNotification(100));
        home.findViewById(Id.button_setting).performClick();
        TestSupport.idle();

        CheckBox notify = (CheckBox) home.findViewById(Id.notify_switch);
        assertTrue(notify.isChecked());
        // Turning notify off cancels notification 100, and turning it back on posts it again.
        notify.performClick();
        assertFalse(prefs().isNotifyOn());
        assertNull(shadowOf(notifications).getNotification(100));
        notify.performClick();
        assertTrue(prefs().isNotifyOn());
        assertNotNull(shadowOf(notifications).getNotification(100));

        // Each row and its go button come as a pair that opens the same page, so i / 2 picks the
        // page: i = 3, upgrade_go, gives pages[1].
        int[] ids = {Id.rate_us, Id.rate_go, Id.upgrade, Id.upgrade_go, Id.more_apps, Id.more_apps_go};
        String[] pages = {"market://details?id=com.caldazo.disney", "market://details?id=com.example.baymax",
                "market://dev?id=YOUR_DEVELOPER_ID"};
        for (int i = 0; i < ids.length; i++) {
            home.findViewById(ids[i]).performClick();
            Intent page = shadowOf(home).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(pages[i / 2], page.getDataString());
        }
        assertFalse(home.isFinishing());
    }

    @Test
    public void storePagesFallBackToTheWebPageWhenNoStoreAppAnswers() {
        HomeActivity home = TestSupport.startHome().get();
        // checkActivities(true) makes starting an activity that nothing resolves throw
        // ActivityNotFoundException. Only a browser for https views is registered, so each store
        // page is expected to fall back to its https address.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(browser, web);

        home.findViewById(Id.button_setting).performClick();
        TestSupport.idle();
        home.findViewById(Id.rate_us).performClick();
        assertEquals("https://www.player.comcom.caldazo.disney",
                shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(Id.more_apps).performClick();
        assertEquals("https://www.player.com", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void promptsComeOnTheThirdAndFifthStartAndFromTheUpgradeMenu() {
        ActivityController<HomeActivity> controller = TestSupport.startHome();
        HomeActivity home = controller.get();
        // Each pause-stop-restart-resume cycle counts as one more start. The second start shows no
        // dialog; the third shows the rate prompt.
        controller.pause().stop().restart().resume();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        controller.pause().stop().restart().resume();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(AppResources.StringResources.content_rate), dialogText(rate));
        rate.findViewById(Id.alert_button_positive).performClick();
        assertFalse(rate.isShowing());
        // Accepting the rate prompt turns KEY_RATE_ENABLE off and opens the store page.
        assertFalse(prefs().getBoolean("KEY_RATE_ENABLE", true));
        assertEquals("market://details?id=com.caldazo.disney", shadowOf(home).getNextStartedActivity().getDataString());

        controller.pause().stop().restart().resume();
        // The fifth start brings the upgrade prompt, the second dialog shown in this test.
        controller.pause().stop().restart().resume();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(AppResources.StringResources.content_upgrade), dialogText(upgrade));
        upgrade.findViewById(Id.alert_button_positive).performClick();
        assertFalse(upgrade.isShowing());
        assertEquals("market://details?id=com.caldazo.baymax", shadowOf(home).getNextStartedActivity().getDataString());

        // The upgrade menu item shows the upgrade dialog whatever the counters say. The same
        // dialog shows again on the second tap, and the negative button closes it.
        home.findViewById(Id.menu_upgrade).performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        assertEquals(home.getString(AppResources.StringResources.content_upgrade), dialogText(menu));
        menu.findViewById(Id.alert_button_positive).performClick();
        assertFalse(menu.isShowing());
        assertEquals("market://details?id=com.example.baymax", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(Id.menu_upgrade).performClick();
        assertTrue(menu.isShowing());
        menu.findViewById(Id.alert_button_negative).performClick();
        assertFalse(menu.isShowing());
    }

    @Test
    public void promptCountersRunUntilNever() {
        final HomeActivity home = TestSupport.startHome().get();
        Runnable rate = new Runnable() {
            public void run() {
                AppUiHelper.showRateDialog(home);
            }
        };
        Runnable upgrade = new Runnable() {
            public void run() {
                AppUiHelper.showUpgradeDialog(home);
            }
        };
        // The home screen's start counted once for each.
        assertEquals("-x--x-", answer(rate, 6, Id.alert_button_negative));
        // Counts 8 and 9: the dialog shows at 9. Never stops it for good, so the next three calls
        // show nothing.
        assertEquals("-x", answer(rate, 2, Id.alert_button_never));
        assertEquals("---", answer(rate, 3, Id.alert_button_negative));
        // The upgrade counter runs on its own: counts 2 to 9 show it only at 5. The positive
        // button does not stop it, and count 10 shows it again before never does.
        assertEquals("---x----", answer(upgrade, 8, Id.alert_button_positive));
        assertEquals("x", answer(upgrade, 1, Id.alert_button_never));
        assertEquals("------", answer(upgrade, 6, Id.alert_button_negative));
    }

    @Test
    public void dayThemeFollowsTheSettingAndInAutoTheHour() {
        // At 03:00 the auto theme is night, and a value that matches no theme counts as day.
        String[] themes = {"THEME_DAY", "THEME_NIGHT", "THEME_AUTO", "OTHER"};
        boolean[] atThree = {true, false, false, true};
        setLocalTime(3, 0);
        for (int i = 0; i < themes.length; i++) {
            prefs().setString("KEY_BAYMAX_THEME", themes[i]);
            assertEquals(themes[i], atThree[i], AppUiHelper.isDayTheme());
        }
        prefs().setString("KEY_BAYMAX_THEME", "THEME_AUTO");
        // In auto, day runs from 06:00 through 17:59; 05:59 and 18:00 are night.
        int[][] times = {{5, 59}, {6, 0}, {17, 59}, {18, 0}};
        boolean[] day = {false, true, true, false};
        for (int i = 0; i < times.length; i++) {
            setLocalTime(times[i][0], times[i][1]);
            assertEquals(times[i][0] + ":" + times[i][1], day[i], AppUiHelper.isDayTheme());
        }
    }

    /** Calls the prompt and answers each shown dialog with the button: x for a dialog, - for none. */
    private static String answer(Runnable prompt, int calls, int button) {
        // A dialog counts as shown when the shown-dialog list grows during the call; the clicked
        // button must then close it.
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < calls; i++) {
            int before = ShadowDialog.getShownDialogs().size();
            prompt.run();
            if (ShadowDialog.getShownDialogs().size() > before) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                dialog.findViewById(button).performClick();
                assertFalse(dialog.isShowing());
                shown.append('x');
            } else {
                shown.append('-');
            }
        }
        return shown.toString();
    }

    private static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(Id.dialog_message)).getText().toString();
    }

    private static View findCard(Activity activity, String time) {
        // Scans only the list's attached children, so the card must be laid out; if none matches,
        // the test fails.
        RecyclerView list = (RecyclerView) activity.findViewById(Id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView alarmTime = (TextView) list.getChildAt(i).findViewById(Id.alarm_time);
            if (alarmTime != null && time.equals(alarmTime.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card at " + time);
    }

    private static HomeActivity restart(Activity activity) {
        // The finishing activity must have started a HomeActivity, which is built from that intent
        // and idled.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity restarted = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        TestSupport.idle();
        return restarted;
    }

    private static PrefsStore prefs() {
        return BaymaxApplication.getInstance().getPrefs();
    }

    private static String text(Activity activity, int id) {
        // Looks up through the window's decor view; the View overload also serves lookups inside a
        // picker.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static int imageRes(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Moves the default zone so that the real clock reads hour:minute:05 here. */
    private static void setLocalTime(int hour, int minute) {
        // floorMod of target minus now puts the offset between 0 and one day; an offset above half
        // a day is moved down by a day, into about ±12 h. The current milliseconds cancel out, so
        // the local clock reads hour:minute:05 at this instant. Example: at 02:00 UTC, 21:30 gives
        // 19 h 30 min 5 s, which becomes −4 h 29 min 55 s, the previous evening's 21:30:05.
        long day = 24 * 3600000L;
        long target = hour * 3600000L + minute * 60000L + 5000L;
        long offset = Math.floorMod(target - Calendar.getInstance().getTimeInMillis(), day);
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "Test"));
    }
}
