/*
 * Drives the home screen's stopwatch tab through start, laps, pause, restart, recreating the
 * screen, and reset. It checks the displayed times, the lap cards in the list and the laps stored
 * by the application's cache helper. openStopwatch must run before click, text or assertCard,
 * since they read the fields it sets. Time moves only through TestSupport.idleFor, so the
 * displayed hundredths follow the looper clock.
 */
package com.caldazo.disney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.fragment.StopwatchFragment;
import com.caldazo.disney.model.BaymaxModel;
import com.nineoldandroids.animation.ValueAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
// Instrumented, the app's System.currentTimeMillis() reads the looper clock that idleFor advances.
@Config(instrumentedPackages = "com.caldazo.disney")
public class StopwatchTest {
    /**
     * openStopwatch reassigns home, screen and list. After the activity is destroyed and reopened,
     * they point at the new views.
     */
    private ActivityController<HomeActivity> home;
    private View screen;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpDevice();
        // An animator an earlier test left running makes a new one wait for that test's frame
        // loop, which the looper reset dropped.
        ValueAnimator.clearAllAnimations();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.clearBus();
    }

    private void openStopwatch() {
        home = TestSupport.startHome();
        home.get().findViewById(AppResources.Id.tab_stopwatch).performClick();
        TestSupport.idle();
        screen = TestSupport.findFragment(home.get(), StopwatchFragment.class).getView();
        list = (RecyclerView) screen.findViewById(AppResources.Id.recycler_view);
    }

    private void click(int id) {
        // performClick runs the click handler synchronously. Anything the handler posts waits for
        // the next idle or idleFor.
        screen.findViewById(id).performClick();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void assertCard(int position, BaymaxModel.ModelType type, String number, String lap, String total) {
        // The view type is compared by ordinal, so the adapter's view types must equal the
        // ModelType ordinals. A card that is not bound has no holder, and the next line then
        // throws.
        assertEquals(type.ordinal(), list.getAdapter().getItemViewType(position));
        View card = list.findViewHolderForAdapterPosition(position).itemView;
        assertEquals(number, text(card, AppResources.Id.number));
        assertEquals(lap, text(card, AppResources.Id.duration));
        assertEquals(total, text(card, AppResources.Id.timer));
    }

    /**
     * Stored laps, newest first, totals in hundredths. A lap holds the last refresh's values and
     * the screen's frames nudge the host clock, so totals match to within a few hundredths.
     */
    private static void assertLaps(long... totals) {
        List<BaymaxModel.StopwatchState> laps = BaymaxApplication.getInstance().getCacheHelper().getStopwatches();
        assertEquals(totals.length, laps.size());
        for (int i = 0; i < totals.length; i++) {
            BaymaxModel.StopwatchState lap = laps.get(i);
            // A lap's duration is its total minus the next older lap's total, and the oldest is
            // measured from zero. For example, totals 180 and 100 give durations 80 and 100.
            // Counts run down from the list length, so the newest lap holds the highest number.
            // Only the total gets the 3-hundredths tolerance; the duration must match exactly.
            long before = i + 1 < totals.length ? laps.get(i + 1).elapsed : 0;
            assertEquals(totals.length - i, lap.count);
            assertEquals(totals[i], lap.elapsed, 3);
            assertEquals(lap.elapsed - before, lap.duration);
        }
    }

    @Test
    public void stopwatchRunsTakesLapsPausesKeepsThemOnReturnAndResets() {
        openStopwatch();
        String pause = home.get().getString(AppResources.StringResources.pause);
        String start = home.get().getString(AppResources.StringResources.start);
        click(AppResources.Id.stopwatch_start);
        assertEquals(pause, text(screen, AppResources.Id.stopwatch_start));
        // 1500 ms on the looper clock shows as 00:01.50 in minutes, seconds and hundredths. The
        // lap time equals the total because no lap has been taken yet.
        TestSupport.idleFor(1500);
        assertEquals("00:01.50", text(screen, AppResources.Id.stopwatch_time));
        assertEquals("00:01.50", text(screen, AppResources.Id.stopwatch_lap_time));
        click(AppResources.Id.stopwatch_capture);
        TestSupport.idleFor(500);
        String total = text(screen, AppResources.Id.stopwatch_time);
        String lap = text(screen, AppResources.Id.stopwatch_lap_time);
        // Only the tenths digit is fixed here, since frames nudge the clock by a few hundredths.
        // The exact strings are kept to compare with the card.
        assertTrue(lap.startsWith("00:00.5"));
        // The lap taken here becomes card 2 and holds the total and lap values read just before.
        click(AppResources.Id.capture_container);
        TestSupport.idle();
        // newest on top, colours alternating, the end card last
        assertEquals(3, list.getAdapter().getItemCount());
        assertCard(0, BaymaxModel.ModelType.STOPWATCH_WHITE, "2", lap, total);
        assertCard(1, BaymaxModel.ModelType.STOPWATCH_GREEN, "1", "00:01.50", "00:01.50");
        assertEquals(BaymaxModel.ModelType.COMMON_END.ordinal(), list.getAdapter().getItemViewType(2));

        // Once paused, the label reads start again and the total freezes, so a further second of
        // idling leaves the text unchanged.
        click(AppResources.Id.start_container);
        assertEquals(start, text(screen, AppResources.Id.stopwatch_start));
        String held = text(screen, AppResources.Id.stopwatch_time);
        TestSupport.idleFor(1000);
        assertEquals(held, text(screen, AppResources.Id.stopwatch_time));

        // running again, the home screen is closed and opened anew
        click(AppResources.Id.stopwatch_start);
        // The stopwatch is left running while the activity is torn down. The reopened screen must
        // therefore rebuild both the running state and the cards, and the total changing after 100
        // ms shows it kept running.
        home.pause().stop().destroy();
        openStopwatch();
        assertEquals(pause, text(screen, AppResources.Id.stopwatch_start));
        assertCard(0, BaymaxModel.ModelType.STOPWATCH_WHITE, "2", lap, total);
        assertCard(1, BaymaxModel.ModelType.STOPWATCH_GREEN, "1", "00:01.50", "00:01.50");
        TestSupport.idleFor(100);
        assertNotEquals(held, text(screen, AppResources.Id.stopwatch_time));

        click(AppResources.Id.stopwatch_reset);
        TestSupport.idle();
        // After reset, the list holds a single item, both times read zero and no laps remain
        // stored.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("00:00.00", text(screen, AppResources.Id.stopwatch_time));
        assertEquals("00:00.00", text(screen, AppResources.Id.stopwatch_lap_time));
        assertEquals(start, text(screen, AppResources.Id.stopwatch_start));
        assertTrue(BaymaxApplication.getInstance().getCacheHelper().getStopwatches().isEmpty());
    }

    @Test
    public void lapLengthsAndNumbersSkipPausesAndRestartAfterReset() {
        openStopwatch();
        click(AppResources.Id.stopwatch_start);
        TestSupport.idleFor(1000);
        click(AppResources.Id.stopwatch_capture);
        TestSupport.idleFor(500);
        // Trace: 1000 ms running gives a lap at 100 hundredths. Another 500 ms then brings the
        // pause at 150, and the 2000 ms paused add nothing. A further 300 ms running puts the
        // second lap at 180, with a length of 80.
        click(AppResources.Id.stopwatch_start);
        TestSupport.idleFor(2000);
        // no lap while paused, and the paused span counts for nothing
        click(AppResources.Id.stopwatch_capture);
        click(AppResources.Id.stopwatch_start);
        TestSupport.idleFor(300);
        click(AppResources.Id.stopwatch_capture);
        assertLaps(180, 100);

        // After reset, numbering starts at 1 again and the first total counts only the 400 ms
        // since restart, that is 40.
        click(AppResources.Id.stopwatch_reset);
        click(AppResources.Id.stopwatch_start);
        TestSupport.idleFor(400);
        click(AppResources.Id.stopwatch_capture);
        assertLaps(40);
    }
}
