/*
 * Shared setup for the Robolectric tests. It gives the device a default alarm ringtone the shadow
 * media player can play, plus a media content provider that answers for it. It also empties the
 * preference static and makes AsyncTask work synchronous. startHome launches the home activity and
 * idles the main looper, and idle and idleFor run that looper and move its clock. findFragment
 * searches the pager's child fragments, and clearBus unregisters bus subscribers. setUpDevice
 * belongs before startHome, and clearBus after each test.
 */
package com.caldazo.disney;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.support.v4.app.FragmentActivity;

import com.caldazo.disney.activity.HomeActivity;
import com.caldazo.disney.prefs.PrefsStore;

import de.greenrobot.event.EventBus;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a run: a default alarm ringtone the media player knows, fresh statics, and
 * the launcher.
 */
public final class TestSupport {
    /**
     * The same URI is the alarm default, the media player's known source and the data source the
     * timer test expects the ring to use.
     */
    public static final Uri RINGTONE = Uri.parse("content://media/internal/audio/media/7");

    private TestSupport() {
    }

    public static void setUpDevice() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM, RINGTONE);
        // The shadow media player only plays sources it has MediaInfo for. This one gets a 60000
        // ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, RINGTONE),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        Robolectric.buildContentProvider(MediaStore.class).create("media");
        // PrefsStore keeps its SharedPreferences in a static that outlives the test's application.
        Field prefs = PrefsStore.class.getDeclaredField("sharedPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // AsyncTask work runs on the calling thread, so its results are in after idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Unregisters every subscriber, so the next test's posts reach no stale object. */
    @SuppressWarnings("unchecked")
    public static void clearBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("typesBySubscriber");
        field.setAccessible(true);
        Map<Object, ?> subscribers = (Map<Object, ?>) field.get(EventBus.getDefault());
        // The keys are copied first because unregister changes this same map while the loop runs.
        for (Object subscriber : new ArrayList<>(subscribers.keySet())) {
            EventBus.getDefault().unregister(subscriber);
        }
    }

    public static void idle() {
        // idle runs every task due now without moving the clock. idleFor advances the clock by the
        // span and runs what falls due along the way.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static ActivityController<HomeActivity> startHome() {
        // setup takes the activity through create, start, postCreate, resume and visible. The idle
        // that follows runs whatever those steps posted.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    /**
     * The device's media store: a title for any one row, no lists. Like a device's, each query
     * takes over a millisecond, so the presets, stamped with the time one after another, differ.
     */
    public static class MediaStore extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // query cannot throw a checked exception, so an interrupt during the sleep is
                // rethrown unchecked.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only a URI ending in digits gets a row, holding its id and the title Bell in the
            // projection's order, so a two-column projection is expected. Any other URI yields an
            // empty cursor.
            if (TextUtils.isDigitsOnly(uri.getLastPathSegment())) {
                cursor.addRow(new Object[] {uri.getLastPathSegment(), "Bell"});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining methods change nothing and report no type, URI or rows.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The fragment of the given class inside the home screen's pager. */
    public static <T extends Fragment> T findFragment(FragmentActivity activity, Class<T> type) {
        for (Fragment home : activity.getSupportFragmentManager().getFragments()) {
            // Only one level of nesting is searched: each top fragment's child fragments. Null
            // fragments and null child lists are skipped, and null is returned when nothing
            // matches.
            if (home != null && home.getChildFragmentManager().getFragments() != null) {
                for (Fragment fragment : home.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(fragment)) {
                        return type.cast(fragment);
                    }
                }
            }
        }
        return null;
    }
}
