/*
 * Robolectric tests that drive the home screen's alarm list from taps through to storage and back.
 * Each test starts a fresh home activity on the device TestSupport sets up, finds the
 * AlarmFragment's recycler view, then clicks cards, the editor and dialogs, calling
 * TestSupport.idle so posted work runs before asserting. Results are checked in several places at
 * once: the list adapter, the app's cache helper and, where it matters, notifications, toasts or
 * the database. Tests that depend on the time of day pin the default time zone, which tearDown
 * restores.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.disney.activity.AddAlarmActivity;
import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.adapter.AlarmAdapter;
import com.caldazo.disney.fragment.AddAlarmFragment;
import com.caldazo.disney.fragment.AlarmFragment;
import com.caldazo.disney.helper.AlarmDatabaseHelper;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.AppUiHelper;
import com.caldazo.disney.model.BaymaxModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    // The field that holds each Calendar weekday's flag.
    private static final String[] DAY_FIELDS = {null, "sunday", "monday", "tuesday", "wednesday",
            "thursday", "friday", "saturday"};

    /**
     * Captured before any test changes it, so tearDown can undo pinNoon and later tests see the
     * real zone.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private HomeActivity home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
    }

    @After
    public void tearDown() throws Exception {
        TimeZone.setDefault(zone);
        TestSupport.clearBus();
    }

    private void startHome() {
        // Each test starts its own home activity; the list is the recycler view inside the
        // AlarmFragment it hosts.
        home = TestSupport.startHome().get();
        list = (RecyclerView) TestSupport.findFragment(home, AlarmFragment.class).getView()
                .findViewById(AppResources.Id.recycler_view);
    }

    private View card(int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
        // list gets an exact 480 by 4000 pixel measure and layout before each lookup.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private BaymaxModel.AlarmInfo cardAlarm(int position) {
        // Adapter items wrap their model in payload; the cast assumes an alarm row, not the
        // trailing footer.
        return (BaymaxModel.AlarmInfo) ((AlarmAdapter) list.getAdapter()).getItem(position).payload;
    }

    /** Opens the editor that the home screen started. */
    private AddAlarmActivity openEditor() {
        // Takes the intent the home screen sent and builds the editor from it, so the editor sees
        // exactly the extras the home screen packed.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AddAlarmActivity.class.getName(), intent.getComponent().getClassName());
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        // Lets work the editor posted during setup run before the test touches its views.
        TestSupport.idle();
        return editor;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static Notification alarmNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Returns null while no notification is showing under id 100.
        return shadowOf(manager).getNotification(100);
    }

    @Test
    public void listShowsStoredAlarmsAsCards() {
        startHome();
        // Three stored alarms plus one footer row of type COMMON_END make four adapter items.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(BaymaxModel.ModelType.COMMON_END.ordinal(), list.getAdapter().getItemViewType(3));
        View card = card(0);
        BaymaxModel.AlarmInfo alarm = cardAlarm(0);
        assertEquals(AlarmHelper.createGoodMorningAlarm().label, text(card, AppResources.Id.alarm_label));
        assertEquals("08:30", text(card, AppResources.Id.alarm_time));
        assertEquals("AM", text(card, AppResources.Id.am_pm));
        // The first preset starts switched off.
        assertFalse(((CheckBox) card.findViewById(AppResources.Id.button_switch)).isChecked());
        // presets ring on neither Friday nor Saturday
        assertEquals(View.GONE, card.findViewById(AppResources.Id.week_5).getVisibility());
        assertEquals(View.VISIBLE, card.findViewById(AppResources.Id.week_1).getVisibility());
        // The first card and the first cached alarm share a stamp, so the list order follows the
        // cache order.
        assertEquals(alarm.stamp, BaymaxApplication.getInstance().getCacheHelper().getAlarms().get(0).stamp);
    }

    @Test
    public void addStoresNewAlarmOnTopAndToastsItsRingTime() {
        startHome();
        TestSupport.idleFor(1000);
        home.findViewById(AppResources.Id.alarm_add).performClick();
        AddAlarmActivity editor = openEditor();
        editor.findViewById(AppResources.Id.radio_15_min).performClick();
        View minutePicker = editor.findViewById(AppResources.Id.picker_minute);
        // Reads the picker's current minute and steps it up once; the stored minute is checked
        // modulo 60, so 59 wraps to 0.
        int minute = Integer.parseInt(text(minutePicker, AppResources.Id.num_selected));
        minutePicker.findViewById(AppResources.Id.button_increase).performClick();
        // Chooses the calculation close method in its dialog, then checks that the editor shows
        // that method's name.
        editor.findViewById(AppResources.Id.close_container).performClick();
        Dialog methods = ShadowDialog.getLatestDialog();
        methods.findViewById(AppResources.Id.method_calc_container).performClick();
        methods.findViewById(AppResources.Id.method_ok).performClick();
        assertEquals(editor.getString(AppResources.StringResources.alarm_close_method_calc),
                text(editor.getWindow().getDecorView(), AppResources.Id.close_value));
        // Accepts the ringtone picker as offered; the stored uri is later expected to be
        // TestSupport.RINGTONE.
        editor.findViewById(AppResources.Id.select_ringtong).performClick();
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.ringtone_picker_ok).performClick();
        editor.findViewById(AppResources.Id.button_ok).performClick();
        TestSupport.idle();

        assertTrue(editor.isFinishing());
        // One new row: four items become five, and the new alarm is the first card.
        assertEquals(5, list.getAdapter().getItemCount());
        BaymaxModel.AlarmInfo added = cardAlarm(0);
        assertEquals((minute + 1) % 60, added.minute);
        // The 15-minute radio button stores its interval in milliseconds: 15 * 60 * 1000 = 900000.
        assertEquals(15 * 60 * 1000, added.snoozeInterval);
        assertEquals(BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal(), added.closeMethod);
        assertEquals(TestSupport.RINGTONE, added.ringtone.ringtoneUri);
        assertEquals("Alarm", text(card(0), AppResources.Id.alarm_label));
        // The cache grows from three alarms to four.
        assertEquals(4, BaymaxApplication.getInstance().getCacheHelper().getAlarms().size());
        View toast = ShadowToast.getLatestToast().getView();
        // The confirmation toast shows its alarm-on part with non-empty text giving the ring time.
        assertEquals(View.VISIBLE, toast.findViewById(AppResources.Id.alarm_on_container).getVisibility());
        assertFalse(text(toast, AppResources.Id.toast_text).isEmpty());
    }

    @Test
    public void cancelStoresNothing() {
        startHome();
        home.findViewById(AppResources.Id.alarm_add).performClick();
        AddAlarmActivity editor = openEditor();
        editor.findViewById(AppResources.Id.button_cancel).performClick();
        TestSupport.idle();
        assertTrue(editor.isFinishing());
        // Still three stored alarms plus the footer, and nothing new in the cache.
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(3, BaymaxApplication.getInstance().getCacheHelper().getAlarms().size());
    }

    @Test
    public void editUpdatesCardAndRow() {
        startHome();
        // The stamp identifies the alarm; it must survive the edit, which shows that the editor
        // updates in place rather than adding a copy.
        long stamp = cardAlarm(0).stamp;
        card(0).findViewById(AppResources.Id.button_edit).performClick();
        AddAlarmActivity editor = openEditor();
        editor.findViewById(AppResources.Id.label_value).performClick();
        Dialog label = ShadowDialog.getLatestDialog();
        ((EditText) label.findViewById(AppResources.Id.input_text)).setText("Gym");
        label.findViewById(AppResources.Id.input_button_positive).performClick();
        editor.findViewById(AppResources.Id.button_ok).performClick();
        TestSupport.idle();

        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(stamp, cardAlarm(0).stamp);
        assertEquals("Gym", text(card(0), AppResources.Id.alarm_label));
        BaymaxModel.AlarmInfo stored = BaymaxApplication.getInstance().getCacheHelper().getAlarms().get(0);
        assertEquals(stamp, stored.stamp);
        assertEquals("Gym", stored.label);
        // Fields the edit did not touch, such as the preset's hour of 8, are stored unchanged.
        assertEquals(8, stored.hour);
    }

    @Test
    public void switchStoresEnabledAndShowsNextAlarmNotification() {
        startHome();
        // No alarm is enabled at the start, so nothing is showing yet.
        assertNull(alarmNotification());
        card(0).findViewById(AppResources.Id.button_switch).performClick();
        TestSupport.idle();
        assertTrue(BaymaxApplication.getInstance().getCacheHelper().getAlarms().get(0).enabled);
        Notification notification = alarmNotification();
        assertNotNull(notification);
        // Inflates the notification's RemoteViews to read the time and title it shows.
        View shown = notification.contentView.apply(RuntimeEnvironment.getApplication(), null);
        assertEquals("08:30", text(shown, AppResources.Id.alarm_time));
        assertEquals(AlarmHelper.createGoodMorningAlarm().label, text(shown, AppResources.Id.alarm_title));

        // Switching the same alarm off again removes the notification.
        card(0).findViewById(AppResources.Id.button_switch).performClick();
        TestSupport.idle();
        assertFalse(BaymaxApplication.getInstance().getCacheHelper().getAlarms().get(0).enabled);
        assertNull(alarmNotification());
    }

    @Test
    public void notificationIsCancelledWhenTheSettingIsOff() {
        startHome();
        card(0).findViewById(AppResources.Id.button_switch).performClick();
        TestSupport.idle();
        assertNotNull(alarmNotification());
        // With the notify setting off, the next switch change, even on another card, cancels the
        // notification although card 0 is still enabled.
        BaymaxApplication.getInstance().getPrefs().setBoolean("KEY_NOTIFY_ON", false);
        card(1).findViewById(AppResources.Id.button_switch).performClick();
        TestSupport.idle();
        assertNull(alarmNotification());
    }

    @Test
    public void tagDialogStoresAndShowsTheChosenIcon() {
        startHome();
        card(0).findViewById(AppResources.Id.tag_value).performClick();
        Dialog tags = ShadowDialog.getLatestDialog();
        tags.findViewById(AppResources.Id.sport_golf).performClick();
        TestSupport.idle();
        // Picking an icon closes the tag dialog; the alarm stores the tag's ordinal and the card
        // shows its drawable.
        assertFalse(tags.isShowing());
        assertEquals(BaymaxModel.AlarmTag.SPORT_GOLF.ordinal(),
                BaymaxApplication.getInstance().getCacheHelper().getAlarms().get(0).tag);
        ImageView icon = (ImageView) card(0).findViewById(AppResources.Id.tag_value);
        assertEquals(AppResources.Drawable.icon_sport_golf, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void deleteAsksFirstAndRemovesOnYes() {
        startHome();
        long stamp = cardAlarm(0).stamp;
        card(0).findViewById(AppResources.Id.button_remove).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(AppResources.StringResources.alarm_delete_alert),
                text(ask.getWindow().getDecorView(), AppResources.Id.dialog_message));
        // No keeps all four rows.
        ask.findViewById(AppResources.Id.alert_button_negative).performClick();
        TestSupport.idle();
        assertEquals(4, list.getAdapter().getItemCount());

        card(0).findViewById(AppResources.Id.button_remove).performClick();
        // Yes removes the card, its cached alarm and the controller's record of that stamp.
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.alert_button_positive).performClick();
        TestSupport.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertTrue(cardAlarm(0).stamp != stamp);
        assertEquals(2, BaymaxApplication.getInstance().getCacheHelper().getAlarms().size());
        assertNull(BaymaxApplication.getInstance().getAlarmController().getAlarm(stamp));
    }

    /** Makes the local time about noon today, so times an hour away stay on the same day. */
    private static Calendar pinNoon() {
        // Sets the default zone to a fixed offset that makes the current UTC minute read as 12:00
        // locally. Example: at 09:15 UTC, minutes is 555 and the offset is 720 - 555 = 165
        // minutes, +2:45, so local time is 12:00; at 20:30 UTC the offset is -8:30. Seconds are
        // left as they are.
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        int minutes = utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE);
        // A SimpleTimeZone built this way has no daylight rules, so the pinned offset stays fixed.
        TimeZone.setDefault(new SimpleTimeZone((12 * 60 - minutes) * 60000, "noon"));
        // The returned Calendar reads in the pinned zone, so its day of week is the local weekday.
        return Calendar.getInstance();
    }

    /**
     * Builds an alarm at the given hour on the given Calendar weekdays. Every flag is cleared
     * first, so only those days remain whatever a new AlarmInfo starts with. With no days it
     * becomes a once alarm. The flags are public fields set by reflection through DAY_FIELDS.
     */
    private static BaymaxModel.AlarmInfo alarmAt(int hour, int... calendarDays) throws Exception {
        BaymaxModel.AlarmInfo alarm = new BaymaxModel.AlarmInfo();
        alarm.hour = hour;
        for (int day = 1; day <= 7; day++) {
            BaymaxModel.AlarmInfo.class.getField(DAY_FIELDS[day]).setBoolean(alarm, false);
        }
        for (int day : calendarDays) {
            BaymaxModel.AlarmInfo.class.getField(DAY_FIELDS[day]).setBoolean(alarm, true);
        }
        alarm.once = calendarDays.length == 0;
        return alarm;
    }

    /**
     * Names the weekday that falls the given number of days after now, using the app's string
     * resources; index 0 is a placeholder for the same reason as in DAY_FIELDS.
     */
    private static String weekdayIn(Calendar now, int days) {
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_YEAR, days);
        int[] names = {0, AppResources.StringResources.sunday, AppResources.StringResources.monday,
                AppResources.StringResources.tuesday, AppResources.StringResources.wednesday,
                AppResources.StringResources.thursday, AppResources.StringResources.friday,
                AppResources.StringResources.saturday};
        return RuntimeEnvironment.getApplication().getString(names[day.get(Calendar.DAY_OF_WEEK)]);
    }

    /**
     * The Calendar weekday number, 1 to 7, of the day that many days after now; adding by
     * DAY_OF_YEAR rolls over the ends of months and years.
     */
    private static int dayIn(Calendar now, int days) {
        Calendar day = (Calendar) now.clone();
        day.add(Calendar.DAY_OF_YEAR, days);
        return day.get(Calendar.DAY_OF_WEEK);
    }

    @Test
    public void dayLabelCountsDaysToTheNextRingDay() throws Exception {
        startHome();
        Calendar now = pinNoon();
        int today = now.get(Calendar.DAY_OF_WEEK);
        // Local time is just after 12:00, so 13:00 today is still ahead while 11:00 today has
        // passed.
        assertEquals("Today", AlarmHelper.getDayLabel(alarmAt(13, today)));
        assertEquals("Tomorrow", AlarmHelper.getDayLabel(alarmAt(11, dayIn(now, 1))));
        assertEquals("Tomorrow", AlarmHelper.getDayLabel(alarmAt(13, dayIn(now, 1))));
        // With ring days three and five days ahead the nearer one wins, so the label is the
        // weekday three days out.
        assertEquals(weekdayIn(now, 3), AlarmHelper.getDayLabel(alarmAt(13, dayIn(now, 3), dayIn(now, 5))));
        // today's time has passed: a week from now, on today's weekday
        assertEquals(weekdayIn(now, 0), AlarmHelper.getDayLabel(alarmAt(11, today)));
        // once: today while the time is ahead, tomorrow once it has passed
        assertEquals("Today", AlarmHelper.getDayLabel(alarmAt(13)));
        assertEquals("Tomorrow", AlarmHelper.getDayLabel(alarmAt(11)));
        // 13:00 is about an hour after the pinned 12:00; the text may carry spaces, hence the
        // trim.
        assertEquals("1 hour", AlarmHelper.getCountdownText(alarmAt(13, today)).trim());
    }

    @Test
    public void findNextAlarmChoosesTheSoonestEnabledAlarm() throws Exception {
        startHome();
        Calendar now = pinNoon();
        // Every alarm here except disabled relies on a new AlarmInfo being enabled.
        BaymaxModel.AlarmInfo tomorrow = alarmAt(13, dayIn(now, 1));
        BaymaxModel.AlarmInfo later = alarmAt(15, now.get(Calendar.DAY_OF_WEEK));
        BaymaxModel.AlarmInfo sooner = alarmAt(14, now.get(Calendar.DAY_OF_WEEK));
        BaymaxModel.AlarmInfo disabled = alarmAt(13, now.get(Calendar.DAY_OF_WEEK));
        disabled.enabled = false;
        BaymaxModel.AlarmInfo passedOnce = alarmAt(11);
        // 14:00 today beats 15:00 today and 13:00 tomorrow, the disabled alarm is skipped, and the
        // passed once alarm waits until 11:00 tomorrow.
        assertSame(sooner, AlarmHelper.findNextAlarm(Arrays.asList(tomorrow, later, disabled, sooner, passedOnce)));
        // Here the passed once alarm wins, because 11:00 tomorrow comes before 13:00 tomorrow.
        assertSame(passedOnce, AlarmHelper.findNextAlarm(Arrays.asList(tomorrow, passedOnce, disabled)));
        // No enabled alarm, or an empty list, gives null.
        assertNull(AlarmHelper.findNextAlarm(Arrays.asList(disabled)));
        assertNull(AlarmHelper.findNextAlarm(Collections.<BaymaxModel.AlarmInfo>emptyList()));
    }

    /**
     * Every field is given a set value and the weekday flags are mixed, so a dropped or swapped
     * column shows up in a comparison.
     */
    private static BaymaxModel.AlarmInfo distinctAlarm() {
        BaymaxModel.AlarmInfo alarm = new BaymaxModel.AlarmInfo();
        alarm.stamp = 123456789L;
        alarm.snoozeInterval = 10 * 60 * 1000;
        alarm.hour = 7;
        alarm.minute = 45;
        alarm.maxVolume = 80;
        alarm.tag = BaymaxModel.AlarmTag.TRANS_BOAT.ordinal();
        alarm.closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal();
        alarm.enabled = false;
        alarm.vibrate = false;
        alarm.sunday = true;
        alarm.monday = false;
        alarm.tuesday = true;
        alarm.wednesday = false;
        alarm.thursday = false;
        alarm.friday = true;
        alarm.saturday = false;
        alarm.once = true;
        alarm.label = "Note";
        alarm.methodValue = "Code";
        alarm.ringtone.ringtoneTitle = "Bell";
        alarm.ringtone.ringtoneUri = TestSupport.RINGTONE;
        return alarm;
    }

    private static void assertSameAlarm(BaymaxModel.AlarmInfo expected, BaymaxModel.AlarmInfo actual) {
        // Collects the fields in one fixed order for both alarms, so a single assertEquals
        // compares them all and a failure prints both lists side by side.
        List<Object> want = Arrays.<Object>asList(expected.stamp, expected.snoozeInterval, expected.hour,
                expected.minute, expected.maxVolume, expected.tag, expected.closeMethod,
                expected.enabled, expected.vibrate, expected.sunday, expected.monday, expected.tuesday,
                expected.wednesday, expected.thursday, expected.friday, expected.saturday, expected.once,
                expected.label, expected.methodValue, expected.ringtone.ringtoneTitle, expected.ringtone.ringtoneUri);
        List<Object> got = Arrays.<Object>asList(actual.stamp, actual.snoozeInterval, actual.hour,
                actual.minute, actual.maxVolume, actual.tag, actual.closeMethod,
                actual.enabled, actual.vibrate, actual.sunday, actual.monday, actual.tuesday,
                actual.wednesday, actual.thursday, actual.friday, actual.saturday, actual.once,
                actual.label, actual.methodValue, actual.ringtone.ringtoneTitle, actual.ringtone.ringtoneUri);
        assertEquals(want, got);
    }

    @Test
    public void storedAlarmReadsBackEveryField() {
        startHome();
        // Adds and then updates through the controller, changing monday and the label so that the
        // update itself is visible.
        BaymaxApplication.getInstance().getAlarmController().addAlarm(distinctAlarm());
        BaymaxModel.AlarmInfo changed = distinctAlarm();
        changed.monday = true;
        changed.label = "Changed";
        BaymaxApplication.getInstance().getAlarmController().updateAlarm(changed);
        // Reads from a new database helper instead of the cache, so the values must come back
        // through storage; the new alarm is expected as the last row.
        List<BaymaxModel.AlarmInfo> stored = new AlarmDatabaseHelper(RuntimeEnvironment.getApplication()).getAlarms();
        assertSameAlarm(changed, stored.get(stored.size() - 1));
    }

    @Test
    public void editorReadsBackEveryFieldOfItsBundle() {
        startHome();
        BaymaxModel.AlarmInfo alarm = distinctAlarm();
        // The editor takes its alarm from a bundle under the fragment_args extra, built here by
        // AppUiHelper.buildAlarmBundle.
        Intent intent = new Intent(home, AddAlarmActivity.class)
                .putExtra("fragment_args", AppUiHelper.buildAlarmBundle(alarm));
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class, intent).setup().get();
        // AddAlarmFragment sits in the activity's content container.
        AddAlarmFragment fragment = (AddAlarmFragment) editor.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertSameAlarm(alarm, fragment.getAlarm());
        // check_1 mirrors the monday flag, which is false in this alarm.
        assertTrue(((CheckBox) editor.findViewById(AppResources.Id.check_1)).isChecked() == alarm.monday);
    }
}
