/*
 * Drives the timer tab by setting minutes and seconds through dragged seek bars. It checks the
 * countdown, pause, reset, the scheduled alarm, and the alert activity with its ringing player and
 * notification. It also checks the stored progress and state, and a page rebuilt after being
 * dropped. openTimer or showTimerTab must run first because the helpers read home and screen. Time
 * moves only through idleFor, and tearDown clears the bus so each test's activity is the sole
 * subscriber.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.activity.TimerActivity;
import com.caldazo.disney.fragment.TimerFragment;
import com.caldazo.disney.manager.AlarmController;
import com.caldazo.disney.prefs.PrefsStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the app's System.currentTimeMillis() reads the looper clock that idleFor advances.
@Config(instrumentedPackages = "com.caldazo.disney")
public class TimerTest {
    /**
     * showTimerTab reassigns screen, so after the page is rebuilt it points at the new views.
     */
    private HomeActivity home;
    private View screen;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
    }

    private void openTimer() {
        home = TestSupport.startHome().get();
        showTimerTab();
    }

    private void showTimerTab() {
        home.findViewById(AppResources.Id.tab_timer).performClick();
        TestSupport.idle();
        screen = TestSupport.findFragment(home, TimerFragment.class).getView();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private SeekBar bar(int pickerId) {
        return (SeekBar) screen.findViewById(pickerId).findViewById(AppResources.Id.seek_bar);
    }

    /** Drags the picker's thumb from where it stands to the value. */
    private void drag(int pickerId, int value) {
        SeekBar bar = bar(pickerId);
        // The track excludes padding, and progress maps linearly onto it. For example, with a 600
        // px track and a max of 60, value 5 lands 50 px right of the left padding.
        float width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
        float from = bar.getPaddingLeft() + width * bar.getProgress() / bar.getMax();
        float to = bar.getPaddingLeft() + width * value / bar.getMax();
        // The down event lands on the current thumb, followed by a move and an up at the target.
        // The seek bar takes its new progress from the x of those events.
        touch(bar, MotionEvent.ACTION_DOWN, from);
        touch(bar, MotionEvent.ACTION_MOVE, to);
        touch(bar, MotionEvent.ACTION_UP, to);
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        // Each event sits at the bar's vertical middle with no meta state. Its down and event
        // times are the same uptime, since nothing moves the clock between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0));
    }

    private ShadowAlarmManager.ScheduledAlarm timerAlarm() {
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // The timer's alarm is found by the action of the intent its PendingIntent holds. A
            // null result means no timer alarm is scheduled, which the tests use to see
            // cancelling.
            if ("timer_action".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static MediaPlayer ringPlayer() throws Exception {
        // The controller's private player field is read reflectively to check the ringing and its
        // data source.
        Field player = AlarmController.class.getDeclaredField("player");
        player.setAccessible(true);
        return (MediaPlayer) player.get(BaymaxApplication.getInstance().getAlarmController());
    }

    @Test
    public void timerCountsDownPausesResetsAndAlertsAtZero() throws Exception {
        openTimer();
        String start = home.getString(AppResources.StringResources.start);
        String pause = home.getString(AppResources.StringResources.pause);
        drag(AppResources.Id.picker_minute, 1);
        drag(AppResources.Id.picker_second, 5);
        assertEquals("00:01:05", text(AppResources.Id.total_time));

        click(AppResources.Id.timer_start);
        assertEquals(pause, text(AppResources.Id.timer_start));
        assertFalse(bar(AppResources.Id.picker_second).isEnabled());
        // After 1000 ms the total reads one second less, and the pickers follow the remaining
        // time, 1 minute and 4 seconds.
        TestSupport.idleFor(1000);
        assertEquals("00:01:04", text(AppResources.Id.total_time));
        assertEquals(1, bar(AppResources.Id.picker_minute).getProgress());
        assertEquals(4, bar(AppResources.Id.picker_second).getProgress());
        // the minute hand stands at 1 min 4 s: 6 + 0.4 degrees
        assertEquals(6.4f, screen.findViewById(AppResources.Id.clock_minute).getRotation(), 0.01f);

        click(AppResources.Id.timer_start);
        assertEquals(start, text(AppResources.Id.timer_start));
        // While paused, 3000 ms of idling leaves the total unchanged.
        TestSupport.idleFor(3000);
        assertEquals("00:01:04", text(AppResources.Id.total_time));

        click(AppResources.Id.timer_reset);
        // Reset zeroes the total, enables the pickers again and turns the minute hand back to
        // zero.
        assertEquals("00:00:00", text(AppResources.Id.total_time));
        assertTrue(bar(AppResources.Id.picker_second).isEnabled());
        assertEquals(0f, screen.findViewById(AppResources.Id.clock_minute).getRotation(), 0.01f);

        drag(AppResources.Id.picker_second, 3);
        click(AppResources.Id.timer_start);
        ShadowAlarmManager.ScheduledAlarm alarm = timerAlarm();
        // Starting schedules an elapsed-realtime wakeup alarm. After 4000 ms the 3-second run is
        // over, the label reads start and the pickers are enabled.
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        TestSupport.idleFor(4000);
        assertEquals("00:00:00", text(AppResources.Id.total_time));
        assertEquals(start, text(AppResources.Id.timer_start));
        assertTrue(bar(AppResources.Id.picker_second).isEnabled());

        // Sending the alarm's PendingIntent delivers its intent as the alarm would. After idling,
        // the next started activity is the alert, which is then built from that same intent.
        alarm.operation.send();
        TestSupport.idle();
        Intent opened = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(TimerActivity.class.getName(), opened.getComponent().getClassName());
        TimerActivity alert = Robolectric.buildActivity(TimerActivity.class, opened).setup().get();
        assertEquals("00:00:03", ((TextView) alert.findViewById(AppResources.Id.timer_time)).getText().toString());
        MediaPlayer player = ringPlayer();
        assertTrue(player.isPlaying());
        assertEquals(DataSource.toDataSource(alert, TestSupport.RINGTONE), shadowOf(player).getDataSource());
        NotificationManager notifications = (NotificationManager) alert.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alert posts a notification under id 2000 while the player rings the default
        // ringtone.
        assertNotNull(shadowOf(notifications).getNotification(2000));

        alert.findViewById(AppResources.Id.button_stop).performClick();
        // Stop stops the player, cancels that notification and finishes the alert.
        assertFalse(player.isPlaying());
        assertNull(shadowOf(notifications).getNotification(2000));
        assertTrue(alert.isFinishing());
    }

    @Test
    public void zeroTotalDoesNotStartAndAPauseKeepsTheElapsedTimeUntilDone() {
        openTimer();
        PrefsStore prefs = BaymaxApplication.getInstance().getPrefs();
        click(AppResources.Id.timer_start);
        // With every picker at zero, start does nothing: the label stays start, the pickers stay
        // enabled and no alarm is set.
        assertEquals(home.getString(AppResources.StringResources.start), text(AppResources.Id.timer_start));
        assertTrue(bar(AppResources.Id.picker_second).isEnabled());
        assertNull(timerAlarm());

        drag(AppResources.Id.picker_second, 10);
        click(AppResources.Id.timer_start);
        long started = SystemClock.elapsedRealtime();
        // The trigger is the start time plus the 10-second total.
        assertEquals(started + 10000, timerAlarm().getTriggerAtMs());
        TestSupport.idleFor(3000);
        click(AppResources.Id.timer_start);
        // Pausing after 3000 ms cancels the alarm and stores the 3000 ms run under
        // KEY_TIMER_PROGRESS.
        long run = SystemClock.elapsedRealtime() - started;
        assertNull(timerAlarm());
        assertEquals(run, prefs.getLong("KEY_TIMER_PROGRESS", 0));
        TestSupport.idleFor(5000);
        // resumed, the alarm is set for what is left; the paused span counts for nothing
        click(AppResources.Id.timer_start);
        // With run at 3000, the trigger is now plus 7000, so the 5000 ms paused add nothing.
        assertEquals(SystemClock.elapsedRealtime() + 10000 - run, timerAlarm().getTriggerAtMs());

        // Idling 7000 ms plus a second passes the trigger. The timer ends, the alarm is gone, and
        // the stored state returns to TIMER_STATE_INIT with a total of 0.
        TestSupport.idleFor(10000 - run + 1000);
        assertNull(timerAlarm());
        assertEquals("TIMER_STATE_INIT", prefs.getString("KEY_TIMER_STATE", null));
        assertEquals(0, prefs.getLong("KEY_TIMER_TOTAL", -1));
    }

    @Test
    public void timerPageRestoresARunningTimerFromTheStoredState() {
        openTimer();
        drag(AppResources.Id.picker_minute, 1);
        click(AppResources.Id.timer_start);
        TestSupport.idleFor(2000);
        // The old view is kept to show that the page coming back is new rather than reused.
        View left = screen;
        // on the Alarm tab the timer's page is dropped
        home.findViewById(AppResources.Id.tab_alarm).performClick();
        TestSupport.idle();
        assertNull(TestSupport.findFragment(home, TimerFragment.class).getView());
        // Time away from the page still counts: 60 minus 2 minus 5 leaves 53 seconds when the new
        // page is built from the stored state.
        TestSupport.idleFor(5000);

        showTimerTab();
        assertNotSame(left, screen);
        assertEquals("00:00:53", text(AppResources.Id.total_time));
        assertEquals(home.getString(AppResources.StringResources.pause), text(AppResources.Id.timer_start));
        // The restored page shows pause and disabled pickers, as for a timer still running, and it
        // keeps counting down afterwards.
        assertFalse(bar(AppResources.Id.picker_minute).isEnabled());
        TestSupport.idleFor(1000);
        assertEquals("00:00:52", text(AppResources.Id.total_time));
    }
}
