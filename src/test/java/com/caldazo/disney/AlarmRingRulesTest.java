/*
 * Checks, under Robolectric, when AlarmController lets a stored alarm fire and which screen
 * BaymaxReceiver starts for each action, reusing AlarmRingTest's static helpers. The wall clock is
 * moved with clockAt, which swaps the default time zone rather than the system clock. Alarms are
 * added with store and reshaped by setting their public fields. receive turns one broadcast into
 * the intent the receiver started, read from the application shadow's queue. setUp waits for the
 * controller's first database load before any alarm is stored, and tearDown clears the bus and
 * puts back the zone saved when the class loaded, because clockAt leaves its zone as the default.
 */
package com.caldazo.disney;

import static com.caldazo.disney.AlarmRingTest.awaitLoad;
import static com.caldazo.disney.AlarmRingTest.clockAt;
import static com.caldazo.disney.AlarmRingTest.controller;
import static com.caldazo.disney.AlarmRingTest.notifications;
import static com.caldazo.disney.AlarmRingTest.player;
import static com.caldazo.disney.AlarmRingTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.view.View;
import android.widget.TextView;

import com.caldazo.disney.activity.AlarmCalcActivity;
import com.caldazo.disney.activity.AlarmDefaultActivity;
import com.caldazo.disney.activity.AlarmQRcodeActivity;
import com.caldazo.disney.activity.AlarmShakeActivity;
import com.caldazo.disney.activity.TimerActivity;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.service.BaymaxReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.TimeZone;

/** The rules a ring rests on: when an alarm fires and which screen the receiver opens. */
@RunWith(RobolectricTestRunner.class)
public class AlarmRingRulesTest {

    /**
     * Read when the class loads, before any test shifts the default; tearDown restores it so one
     * test's clock does not carry into the next.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();
    // The flag each Calendar.DAY_OF_WEEK reads, as the editor's weekday boxes write them.
    private static final String[] DAY_FLAGS = {null, "sunday", "monday", "tuesday", "wednesday",
            "thursday", "friday", "saturday"};

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The device comes first, then awaitLoad, so the controller's load from the database
        // cannot replace alarms the test then stores.
        TestSupport.setUpDevice();
        awaitLoad();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void alarmFiresOnlyAtItsHourMinuteAndDayWhenEnabledAndNothingRings() throws Exception {
        // Calendar.SUNDAY to SATURDAY are 1 to 7, the same indices DAY_FLAGS uses. Each pass sets
        // the clock to 07:01:01 on that weekday and stores two alarms: one on that day alone and
        // one on every other day.
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            clockAt(day, 7, 1);
            BaymaxModel.AlarmInfo today = onlyOn(day, true);
            BaymaxModel.AlarmInfo otherDays = onlyOn(day, false);
            assertTrue(controller().shouldFireAlarm(today.stamp));
            assertFalse(controller().shouldFireAlarm(otherDays.stamp));
            // A once alarm is expected to fire at its time even though none of its day flags match
            // today.
            otherDays.once = true;
            assertTrue(controller().shouldFireAlarm(otherDays.stamp));
        }
        // The loop leaves the clock at Saturday 07:01:01, where a plain stored alarm is expected
        // to fire.
        BaymaxModel.AlarmInfo alarm = store(0);
        assertTrue(controller().shouldFireAlarm(alarm.stamp));
        // A stamp one second away from the alarm's is expected not to fire.
        assertFalse(controller().shouldFireAlarm(alarm.stamp + 1000));
        // First an hour off, then a minute off: firing needs both hour and minute to match, so at
        // 07:02 the 07:01 alarm is already past.
        clockAt(Calendar.SATURDAY, 8, 1);
        assertFalse(controller().shouldFireAlarm(alarm.stamp));
        clockAt(Calendar.SATURDAY, 7, 2);
        assertFalse(controller().shouldFireAlarm(alarm.stamp));

        clockAt(Calendar.SATURDAY, 7, 1);
        alarm.enabled = false;
        assertFalse(controller().shouldFireAlarm(alarm.stamp));
        alarm.enabled = true;
        // While an alarm rings, even the same alarm is refused; after stopRinging the same check
        // passes again.
        controller().triggerAlarm(alarm.stamp);
        assertFalse(controller().shouldFireAlarm(alarm.stamp));
        controller().stopRinging();
        assertTrue(controller().shouldFireAlarm(alarm.stamp));
    }

    @Test
    public void receiverOpensTheScreenForEachCloseMethodAndAction() throws Exception {
        clockAt(Calendar.MONDAY, 7, 1);
        // Indexed by AlarmCloseMethod ordinal, so this order must follow the enum's declaration
        // order.
        Class<?>[] screens = {AlarmDefaultActivity.class, AlarmShakeActivity.class, AlarmCalcActivity.class,
                AlarmQRcodeActivity.class};
        for (BaymaxModel.AlarmCloseMethod method : BaymaxModel.AlarmCloseMethod.values()) {
            long stamp = store(method.ordinal()).stamp;
            Intent started = receive("alarm_action", stamp);
            assertEquals(screens[method.ordinal()].getName(), started.getComponent().getClassName());
            assertEquals("alarm_action", started.getAction());
            assertEquals(stamp, started.getLongExtra("alarm_stamp", 0));
            // The screen is started from outside an activity, which is why the new-task flag is
            // needed.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }

        // Stored at 07:01, then the clock moves a minute on, so the plain action finds its minute
        // gone.
        long calc = store(BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal()).stamp;
        clockAt(Calendar.MONDAY, 7, 2);
        assertNull(receive("alarm_action", calc));
        // The close action still opens the calc screen, with its action rewritten to the plain
        // alarm action. Snooze opens the default screen whatever the close method, and keeps both
        // its own action and the stamp.
        Intent close = receive("alarm_close", calc);
        assertEquals(AlarmCalcActivity.class.getName(), close.getComponent().getClassName());
        assertEquals("alarm_action", close.getAction());
        Intent snooze = receive("alarm_snooze", calc);
        assertEquals(AlarmDefaultActivity.class.getName(), snooze.getComponent().getClassName());
        assertEquals("alarm_snooze", snooze.getAction());
        assertEquals(calc, snooze.getLongExtra("alarm_stamp", 0));

        // A timer broadcast carries its total in milliseconds (90000 is 90 s) and opens
        // TimerActivity with that total unchanged.
        context.sendBroadcast(new Intent(context, BaymaxReceiver.class).setAction("timer_action")
                .putExtra("timer_total", 90000L));
        TestSupport.idle();
        Intent timer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), timer.getComponent().getClassName());
        assertEquals(90000L, timer.getLongExtra("timer_total", 0));
    }

    @Test
    public void onceAlarmPastItsTimeCountsTomorrowAndAClosedScreenLeavesTheNextRing() throws Exception {
        clockAt(Calendar.WEDNESDAY, 7, 1);
        // With day 0 no flag matches, so all seven are false. As a once alarm at 07:00 with the
        // clock at 07:01:01, its time has passed, so it counts for tomorrow.
        BaymaxModel.AlarmInfo once = onlyOn(0, true);
        once.once = true;
        once.minute = 0;
        once.vibrate = false;
        once.label = "Once";
        long early = store(0).stamp;
        // A second plain alarm moved to 07:03, so it rings two minutes after the early one.
        BaymaxModel.AlarmInfo later = store(0);
        later.minute = 3;

        ActivityController<AlarmDefaultActivity> earlyScreen = Robolectric.buildActivity(
                AlarmDefaultActivity.class, receive("alarm_action", early)).setup();
        // The early screen rings 30 s, is stopped and destroyed, then 90 s more pass, so the later
        // ring starts 120 s after the early one.
        TestSupport.idleFor(30000);
        earlyScreen.get().findViewById(AppResources.Id.button_stop).performClick();
        earlyScreen.pause().stop().destroy();
        TestSupport.idleFor(90000);
        clockAt(Calendar.WEDNESDAY, 7, 3);
        Robolectric.buildActivity(AlarmDefaultActivity.class, receive("alarm_action", later.stamp)).setup();
        TestSupport.idle();
        // Notification 100 shows the next alarm to come, here the once alarm, due Thursday.
        View next = notifications().getNotification(100).contentView.apply(context, null);
        assertEquals("Once", ((TextView) next.findViewById(AppResources.Id.alarm_title)).getText().toString());
        assertEquals("Tomorrow", ((TextView) next.findViewById(AppResources.Id.alarm_day)).getText().toString());
        assertEquals("Tomorrow", AlarmHelper.getDayLabel(once));
        // past the closed early screen's time-out, then past the later screen's own
        TestSupport.idleFor(180000);
        // At 30 + 90 + 180 = 300 s after the early ring, its five-minute time-out would fall, yet
        // the later ring plays on. At 420 s, which is the 120 s start plus 300 s, the later
        // screen's own time-out stops it.
        assertTrue(player().isPlaying());
        TestSupport.idleFor(120000);
        assertFalse(player().isPlaying());

        // Thursday 07:00:01 is the once alarm's time. It rings without vibration, since vibrate
        // was cleared, and is then gone from both the controller and the cache.
        clockAt(Calendar.THURSDAY, 7, 0);
        Robolectric.buildActivity(AlarmDefaultActivity.class, receive("alarm_action", once.stamp)).setup();
        TestSupport.idle();
        assertTrue(player().isPlaying());
        assertFalse(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNull(controller().getAlarm(once.stamp));
        for (BaymaxModel.AlarmInfo stored : BaymaxApplication.getInstance().getCacheHelper().getAlarms()) {
            assertTrue(stored.stamp != once.stamp);
        }
        // Tapping the ring notification now starts no screen and leaves the ring playing.
        notifications().getNotification(2000).contentIntent.send();
        TestSupport.idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(player().isPlaying());
    }

    @Test
    public void aRingOutlastsAnEarlierPreviewAndAnUnplayableRingtoneStillVibratesAndNotifies() throws Exception {
        // the editor's two-second volume preview, and the timer's ring before that preview ends
        controller().playRingtone(50, 2000, TestSupport.RINGTONE);
        // The timer screen is set up before the two-second preview ends. At 3 s the player still
        // plays, so the end of the preview did not stop the timer's ring.
        Robolectric.buildActivity(TimerActivity.class, new Intent().putExtra("timer_total", 60000L)).setup();
        TestSupport.idleFor(3000);
        assertTrue(player().isPlaying());
        // Clears the timer's ring so the alarm below starts from silence.
        controller().stopRinging();

        clockAt(Calendar.MONDAY, 7, 1);
        BaymaxModel.AlarmInfo alarm = store(0);
        // A media URI the player cannot open: the alarm is expected to stay silent but still
        // vibrate and still post notification 2000.
        alarm.ringtone.ringtoneUri = Uri.parse("content://media/internal/audio/media/404");
        Robolectric.buildActivity(AlarmDefaultActivity.class, receive("alarm_action", alarm.stamp)).setup();
        TestSupport.idle();
        assertFalse(player().isPlaying());
        assertTrue(shadowOf((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertNotNull(notifications().getNotification(2000));
    }

    /** A stored 07:01 alarm whose only day is the given weekday (none for 0), or every day but it. */
    private static BaymaxModel.AlarmInfo onlyOn(int dayOfWeek, boolean on) throws Exception {
        // Each flag is set to (day == dayOfWeek) == on. For Tuesday (3) with on true, only tuesday
        // is true; with on false, all but tuesday are; with 0 and on true, all seven are false.
        // getField finds only public fields, so the flags must stay public under these names.
        BaymaxModel.AlarmInfo alarm = store(0);
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            BaymaxModel.AlarmInfo.class.getField(DAY_FLAGS[day]).setBoolean(alarm, (day == dayOfWeek) == on);
        }
        return alarm;
    }

    /** Sends the action for the stamp to BaymaxReceiver; returns the activity it started, if any. */
    private Intent receive(String action, long stamp) {
        // An explicit intent to BaymaxReceiver. idle runs the receiver, and getNextStartedActivity
        // takes the started intent off the queue, giving null when nothing was started.
        context.sendBroadcast(new Intent(context, BaymaxReceiver.class).setAction(action).putExtra("alarm_stamp", stamp));
        TestSupport.idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
