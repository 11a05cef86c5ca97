/*
 * Runs an alarm end to end under Robolectric: it is stored through the editor or AlarmController,
 * scheduled with AlarmManager, fired by sending its saved PendingIntent, and shown on the alert
 * screen its close method picks. Each test then checks the ring, volume, vibration, notifications
 * and how that screen is dismissed. The wall clock is set by clockAt, which moves the default time
 * zone rather than the system clock, and delayed work advances only through TestSupport.idle and
 * idleFor. The static helpers also serve AlarmRingRulesTest; `stored` keeps stamps apart across
 * both classes, and `shown` holds the last screen's controller so a test can send it a new intent
 * or destroy it.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldazo.disney.activity.AddAlarmActivity;
import com.caldazo.disney.activity.AlarmActivity;
import com.caldazo.disney.activity.AlarmCalcActivity;
import com.caldazo.disney.activity.AlarmDefaultActivity;
import com.caldazo.disney.activity.AlarmQRcodeActivity;
import com.caldazo.disney.activity.AlarmShakeActivity;
import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.fragment.AlarmFragment;
import com.caldazo.disney.manager.AlarmController;
import com.caldazo.disney.model.BaymaxModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;

/** The ring of an alarm stored through the app, and its dismissal on each alert screen. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingTest {

    /**
     * Read at class load, before any test shifts the default, and restored in tearDown.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    /**
     * Added to the current time in store, so alarms stored within one millisecond still get
     * distinct stamps: on a fresh run, two stores at time T get T+1 and T+2. It is static, so it
     * keeps rising across tests.
     */
    private static int stored;

    /**
     * Set only by show, and replaced each time show builds a screen.
     */
    private ActivityController<? extends Activity> shown;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        // Waits out the controller's first database load before any alarm is stored.
        awaitLoad();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void alarmMadeInEditorRingsThroughScheduledBroadcast() throws Exception {
        // openEditor leaves the picker at 07:01 with the clock at 07:00; OK then saves the alarm
        // and closes the editor.
        AddAlarmActivity editor = openEditor(TestSupport.startHome().get());
        editor.findViewById(AppResources.Id.button_ok).performClick();
        TestSupport.idle();
        assertTrue(editor.isFinishing());
        // The editor's alarm is taken as the largest stamp among the controller's alarms.
        long stamp = newest();

        // Today at 07:01:00 in the shifted zone; only whole seconds are compared below, because
        // the trigger keeps the milliseconds of the scheduling moment.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 7);
        today.set(Calendar.MINUTE, 1);
        today.set(Calendar.SECOND, 0);
        // The app leaves the milliseconds of the moment it scheduled.
        assertEquals(today.getTimeInMillis() / 1000, scheduled(stamp, 0).getTriggerAtMs() / 1000);
        // The second trigger falls exactly one day, 86400 s, after the first.
        assertEquals(today.getTimeInMillis() / 1000 + 24 * 3600, scheduled(stamp, 1).getTriggerAtMs() / 1000);
        assertEquals(AlarmManager.RTC_WAKEUP, scheduled(stamp, 0).getType());

        AlarmActivity screen = show(fire(stamp));
        assertTrue(screen instanceof AlarmDefaultActivity);
        assertEquals("Alarm", text(screen, AppResources.Id.alarm_label));
        assertEquals("07:01", text(screen, AppResources.Id.alarm_time));
        // getCreatedFromResId gives the drawable resource the tag image was built from.
        assertEquals(AppResources.Drawable.icon_life_alarm, shadowOf(((ImageView) screen.findViewById(
                AppResources.Id.alarm_tag)).getDrawable()).getCreatedFromResId());
        assertTrue(player().isPlaying());
        assertTrue(player().isLooping());
        // The ring starts below half volume and after 4 s is expected to have risen to 0.5.
        assertTrue(shadowOf(player()).getLeftVolume() < 0.5f);
        TestSupport.idleFor(4000);
        assertEquals(0.5f, shadowOf(player()).getLeftVolume(), 0.001f);
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        // Id 2000 is the ringing notification; tapping it reopens the default screen for the same
        // stamp.
        Notification notification = notifications().getNotification(2000);
        notification.contentIntent.send();
        TestSupport.idle();
        Intent again = shadowOf(screen).getNextStartedActivity();
        assertEquals(AlarmDefaultActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(stamp, again.getLongExtra("alarm_stamp", 0));
    }

    @Test
    public void defaultScreenStopsAndSnoozes() throws Exception {
        AlarmActivity screen = ring(BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT);
        long stamp = screen.getIntent().getLongExtra("alarm_stamp", 0);
        // The pause button snoozes: it closes the screen, silences it and schedules one
        // elapsed-time wake-up 5 × 60 × 1000 = 300000 ms from now. No time passes before the
        // check, so the sum matches exactly.
        screen.findViewById(AppResources.Id.button_pause).performClick();
        assertTrue(screen.isFinishing());
        assertFalse(player().isPlaying());
        ShadowAlarmManager.ScheduledAlarm snooze = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, snooze.getType());
        assertEquals(SystemClock.elapsedRealtime() + 5 * 60 * 1000, snooze.getTriggerAtMs());

        // Five minutes after 07:01. The snoozed screen shows the current time, 07:06, not the
        // alarm's 07:01.
        clockAt(7, 6);
        snooze.operation.send();
        TestSupport.idle();
        AlarmActivity snoozed = show(shadowOf(screen).getNextStartedActivity());
        assertEquals("alarm_snooze", snoozed.getIntent().getAction());
        assertEquals(stamp, snoozed.getIntent().getLongExtra("alarm_stamp", 0));
        assertEquals("07:06", text(snoozed, AppResources.Id.alarm_time));
        assertTrue(player().isPlaying());

        // Stop, unlike pause, also removes the ringing notification.
        snoozed.findViewById(AppResources.Id.button_stop).performClick();
        assertTrue(snoozed.isFinishing());
        assertFalse(player().isPlaying());
        assertNull(notifications().getNotification(2000));
    }

    @Test
    public void mathScreenStopsOnTheRightAnswer() throws Exception {
        AlarmActivity screen = ring(BaymaxModel.AlarmCloseMethod.METHOD_CALC);
        assertTrue(screen instanceof AlarmCalcActivity);
        // The text is split on runs of non-digits. The indices 1 to 3 assume it begins with a
        // non-digit, which leaves element 0 empty. For example, a text of "Q: 3 x 4 + 5 =" gives
        // "", "3", "4", "5", and an answer of 3 × 4 + 5 = 17.
        String[] question = text(screen, AppResources.Id.calc_left).split("[^0-9]+");
        int answer = Integer.parseInt(question[1]) * Integer.parseInt(question[2]) + Integer.parseInt(question[3]);

        // Typing 1, 0, 7 and then backspace leaves 10. Enter then clears the entry, shows the
        // error toast, and keeps the screen and the ring.
        click(screen, AppResources.Id.num_1, AppResources.Id.num_0, AppResources.Id.num_7, AppResources.Id.backspace);
        assertEquals("10", text(screen, AppResources.Id.calc_right));
        click(screen, AppResources.Id.enter);
        assertEquals("", text(screen, AppResources.Id.calc_right));
        assertEquals(context.getString(AppResources.StringResources.alarm_waring_error_answer), toast());
        assertFalse(screen.isFinishing());
        assertTrue(player().isPlaying());

        // Indexed by digit value, so digit - '0' turns each character of the answer into its
        // button.
        int[] digits = {AppResources.Id.num_0, AppResources.Id.num_1, AppResources.Id.num_2, AppResources.Id.num_3,
                AppResources.Id.num_4, AppResources.Id.num_5, AppResources.Id.num_6, AppResources.Id.num_7,
                AppResources.Id.num_8, AppResources.Id.num_9};
        for (char digit : String.valueOf(answer).toCharArray()) {
            click(screen, digits[digit - '0']);
        }
        assertEquals(String.valueOf(answer), text(screen, AppResources.Id.calc_right));
        click(screen, AppResources.Id.enter);
        assertTrue(screen.isFinishing());
        assertFalse(player().isPlaying());
    }

    @Test
    public void shakeScreenStopsWhenTheBarIsFull() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the screen starts, so the screen finds one to listen
        // to.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        AlarmActivity screen = ring(BaymaxModel.AlarmCloseMethod.METHOD_SHAKE);
        assertTrue(screen instanceof AlarmShakeActivity);
        SeekBar bar = (SeekBar) screen.findViewById(AppResources.Id.seek_bar);
        // The bar only shows progress and cannot be dragged: it is disabled, with 10 steps to a
        // stop.
        assertFalse(bar.isEnabled());
        assertEquals(10, bar.getMax());
        // shown again for the same alarm, the screen keeps a single decay
        shown.newIntent(screen.getIntent());

        // Values are x, y, z. This first reading adds nothing; each of the next three, a strong
        // push along x, then y, then z, adds one step.
        shake(sensors, 3, 9.8f, 14.9f);
        assertEquals(0, bar.getProgress());
        shake(sensors, 16, 0, 9.8f);
        shake(sensors, 0, -16, 9.8f);
        shake(sensors, 0, 0, 25);
        assertEquals(3, bar.getProgress());
        // 300 ms without a shake takes the bar one step back, from 3 to 2.
        TestSupport.idleFor(300);
        assertEquals(2, bar.getProgress());
        // Seven shakes, for i from 2 to 8, bring the bar from 2 to 9; the next one fills it and
        // stops the ring.
        for (int i = 2; i < 9; i++) {
            shake(sensors, 16, 0, 9.8f);
        }
        assertEquals(9, bar.getProgress());
        assertTrue(player().isPlaying());
        shake(sensors, 16, 0, 9.8f);
        assertTrue(screen.isFinishing());
        assertFalse(player().isPlaying());
        // Three seconds after the screen is destroyed, the bar is expected to still read a full
        // 10, with no decay left running.
        shown.pause().stop().destroy();
        TestSupport.idleFor(3000);
        assertEquals(10, bar.getProgress());
    }

    @Test
    public void qrCodeChosenInEditorIsScannedToStop() throws Exception {
        AddAlarmActivity editor = openEditor(TestSupport.startHome().get());
        // The close-method dialog's QR choice starts the scanner activity. A cancelled scan shows
        // the no-code toast and leaves the dialog open for another try.
        editor.findViewById(AppResources.Id.close_container).performClick();
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.method_qr_container).performClick();
        Intent scan = shadowOf(editor).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(editor).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(AppResources.StringResources.alarm_waring_no_qrcode), toast());

        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.method_qr_container).performClick();
        scan = shadowOf(editor).getNextStartedActivity();
        // The scanned code is kept as the method value; method_ok then confirms QR as the close
        // method.
        shadowOf(editor).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "code-42"));
        ShadowDialog.getLatestDialog().findViewById(AppResources.Id.method_ok).performClick();
        assertEquals(context.getString(AppResources.StringResources.alarm_close_method_qrcode),
                text(editor, AppResources.Id.close_value));
        editor.findViewById(AppResources.Id.button_ok).performClick();
        TestSupport.idle();
        long stamp = newest();
        BaymaxModel.AlarmInfo stored = controller().getAlarm(stamp);
        assertEquals(BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal(), stored.closeMethod);
        assertEquals("code-42", stored.methodValue);

        AlarmActivity screen = show(fire(stamp));
        assertTrue(screen instanceof AlarmQRcodeActivity);
        // The same scan intent serves all three results below: a wrong code gives the error toast,
        // a cancel gives the no-code toast, and only the stored code stops the ring.
        screen.findViewById(AppResources.Id.button_scan).performClick();
        scan = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.CaptureActivity", scan.getComponent().getClassName());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "code-7"));
        assertEquals(context.getString(AppResources.StringResources.alarm_waring_error_qrcode), toast());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertEquals(context.getString(AppResources.StringResources.alarm_waring_no_qrcode), toast());
        assertFalse(screen.isFinishing());
        assertTrue(player().isPlaying());
        shadowOf(screen).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "code-42"));
        assertTrue(screen.isFinishing());
        assertFalse(player().isPlaying());
    }

    @Test
    public void ringingTimesOutAfterFiveMinutesAndBackIsIgnored() throws Exception {
        AlarmActivity screen = ring(BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT);
        // Back is ignored while the alarm rings.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        // the notification, tapped two minutes in, shows the screen again and rings anew
        TestSupport.idleFor(2 * 60 * 1000);
        notifications().getNotification(2000).contentIntent.send();
        TestSupport.idle();
        shown.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The five minutes count from the re-show at 2 minutes. A second before they end, the ring
        // still plays; at the end it stops, vibration stops and the notification goes, yet the
        // screen stays open.
        TestSupport.idleFor(5 * 60 * 1000 - 1000);
        assertTrue(player().isPlaying());
        TestSupport.idleFor(1000);
        assertFalse(player().isPlaying());
        assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(notifications().getNotification(2000));
        assertFalse(screen.isFinishing());
    }

    /**
     * Waits for the controller's first load from the database, so its result cannot replace the
     * alarms a test stores; AsyncTask's serial executor runs the marker after it.
     */
    static void awaitLoad() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        // get blocks until the marker has run, which is after every task queued before it; idle
        // then lets the main thread deliver those tasks' results.
        marker.get();
        TestSupport.idle();
    }

    /** Sets the default zone so the wall clock reads the given weekday and time, second 1. */
    static void clockAt(int dayOfWeek, int hour, int minute) {
        // Both calendars use UTC and share the current milliseconds, so the difference is whole
        // seconds. Setting DAY_OF_WEEK stays within the current week, so the offset can span days
        // either way. Example: now Wednesday 12:00:00 UTC and wanted Wednesday 07:01:01 give an
        // offset of −4 h 58 min 59 s, and under that offset the local clock reads 07:01:01 at this
        // instant.
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        Calendar wanted = (Calendar) now.clone();
        wanted.set(Calendar.DAY_OF_WEEK, dayOfWeek);
        wanted.set(Calendar.HOUR_OF_DAY, hour);
        wanted.set(Calendar.MINUTE, minute);
        wanted.set(Calendar.SECOND, 1);
        TimeZone.setDefault(new SimpleTimeZone((int) (wanted.getTimeInMillis() - now.getTimeInMillis()), "test"));
    }

    /** The same, keeping today's weekday. */
    static void clockAt(int hour, int minute) {
        // Reads the weekday in the current default zone, which may already be shifted.
        clockAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), hour, minute);
    }

    static AlarmController controller() {
        return BaymaxApplication.getInstance().getAlarmController();
    }

    static MediaPlayer player() throws Exception {
        // Reads AlarmController's private player field by reflection, from the application's
        // single controller.
        Field field = AlarmController.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MediaPlayer) field.get(controller());
    }

    /** The stamp of the alarm stored last. */
    private static long newest() {
        return Collections.max(controller().getAlarms().keySet());
    }

    /** An alarm for 07:01 every day, stored through the controller. */
    static BaymaxModel.AlarmInfo store(int closeMethod) {
        BaymaxModel.AlarmInfo alarm = new BaymaxModel.AlarmInfo();
        // The current time plus the counter; the stamp is also the alarm's key in the controller's
        // map.
        alarm.stamp = System.currentTimeMillis() + ++stored;
        alarm.hour = 7;
        alarm.minute = 1;
        alarm.label = "Wake";
        alarm.closeMethod = closeMethod;
        // The ringtone these tests expect to play.
        alarm.ringtone.ringtoneUri = TestSupport.RINGTONE;
        controller().addAlarm(alarm);
        return alarm;
    }

    /** Starts the app, stores an alarm for 07:01 at 07:00 and rings it through its scheduled broadcast. */
    private AlarmActivity ring(BaymaxModel.AlarmCloseMethod method) throws Exception {
        // A second passes on the home screen before the clock is set to 07:00, so the alarm is
        // stored a minute before it is due; fire then moves the clock on to 07:01.
        TestSupport.startHome();
        TestSupport.idleFor(1000);
        clockAt(7, 0);
        return show(fire(store(method.ordinal()).stamp));
    }

    /** At 07:00, opens the editor from the alarm list's add button and moves its minute on to 07:01. */
    private AddAlarmActivity openEditor(HomeActivity home) {
        TestSupport.idleFor(1000);
        clockAt(7, 0);
        // The add button lives in the AlarmFragment's view; the editor is then built from the
        // intent home started.
        TestSupport.findFragment(home, AlarmFragment.class).getView().findViewById(AppResources.Id.alarm_add).performClick();
        AddAlarmActivity editor = Robolectric.buildActivity(AddAlarmActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        // From 07:00, one press of the minute picker's increase button is expected to give 07:01.
        editor.findViewById(AppResources.Id.picker_minute).findViewById(AppResources.Id.button_increase).performClick();
        return editor;
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /** The n-th trigger, by time, that AlarmController scheduled for the stamp. */
    private ShadowAlarmManager.ScheduledAlarm scheduled(long stamp, int n) {
        // Keeps the alarms whose saved intent carries the stamp and sorts them by ScheduledAlarm's
        // natural order, earliest first. It throws IndexOutOfBoundsException when fewer than n + 1
        // match.
        List<ShadowAlarmManager.ScheduledAlarm> found = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getLongExtra("alarm_stamp", 0) == stamp) {
                found.add(alarm);
            }
        }
        Collections.sort(found);
        return found.get(n);
    }

    /** Moves the clock on to 07:01 and sends today's scheduled broadcast; returns what it started. */
    private Intent fire(long stamp) throws Exception {
        clockAt(7, 1);
        // Sends the operation as AlarmManager would at trigger time; the result is null when
        // nothing was started.
        scheduled(stamp, 0).operation.send();
        TestSupport.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @SuppressWarnings("unchecked")
    private AlarmActivity show(Intent intent) throws Exception {
        // The class comes from the intent's component, so the screen built is the one the receiver
        // chose; setup takes it through create, start and resume.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        shown = Robolectric.buildActivity(type, intent).setup();
        TestSupport.idle();
        return (AlarmActivity) shown.get();
    }

    private void shake(SensorManager sensors, float x, float y, float z) {
        // Built for the default accelerometer and delivered to the registered listeners at once.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {x, y, z}).build());
    }

    private static void click(Activity activity, int... ids) {
        for (int id : ids) {
            activity.findViewById(id).performClick();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // The app's toast uses its own view, read through toast_content.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(AppResources.Id.toast_content))
                .getText().toString();
    }
}
