/*
 * Starts the home screen and checks what it first shows: the clock text, the three tab labels, and
 * the alarm list with three preset alarms. It then opens settings, comes back, and moves the wall
 * clock half a minute by shifting the default time zone. The clock hand left behind is expected to
 * stop, while the one shown again moves.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.fragment.AlarmFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    /**
     * Read at class load and restored in tearDown, since the test shifts the default zone.
     */
    private static final TimeZone ZONE = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
        TimeZone.setDefault(ZONE);
    }

    @Test
    public void launcherShowsClockTabsAndPresetAlarms() {
        HomeActivity activity = TestSupport.startHome().get();

        assertFalse(((TextView) activity.findViewById(AppResources.Id.clock_time)).getText().toString().isEmpty());
        assertEquals("Alarm", ((TextView) activity.findViewById(AppResources.Id.tab_alarm)).getText().toString());
        assertEquals("Stopwatch", ((TextView) activity.findViewById(AppResources.Id.tab_stopwatch)).getText().toString());
        assertEquals("Timer", ((TextView) activity.findViewById(AppResources.Id.tab_timer)).getText().toString());

        AlarmFragment alarms = TestSupport.findFragment(activity, AlarmFragment.class);
        RecyclerView list = (RecyclerView) alarms.getView().findViewById(AppResources.Id.recycler_view);
        // three presets and the end card
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals(3, BaymaxApplication.getInstance().getCacheHelper().getAlarms().size());

        // the clock left behind for settings stops; the one shown on return ticks
        View leftHand = activity.findViewById(AppResources.Id.clock_second);
        activity.findViewById(AppResources.Id.button_setting).performClick();
        TestSupport.idle();
        activity.findViewById(AppResources.Id.button_back).performClick();
        TestSupport.idle();
        View shownHand = activity.findViewById(AppResources.Id.clock_second);
        float left = leftHand.getRotation();
        float shown = shownHand.getRotation();
        // half a minute on
        TimeZone.setDefault(new SimpleTimeZone(ZONE.getOffset(System.currentTimeMillis()) + 30000, "test"));
        TestSupport.idleFor(1000);
        // An exact match, with delta 0: the hand left behind must not have turned at all.
        assertEquals(left, leftHand.getRotation(), 0);
        assertNotEquals(shown, shownHand.getRotation(), 0);
    }
}
