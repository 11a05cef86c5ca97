package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.fragment.AlarmFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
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
    }
}
