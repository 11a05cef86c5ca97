/*
 * Holds the app-wide objects that activities reach through getInstance(): preferences, the alarm
 * database helper, the alarm controller, the timer and watch managers, an analytics tracker
 * supplied by the subclass, and the activity last recorded by BaymaxActivity. The static instance
 * is set in attachBaseContext, before onCreate. The other fields stay null until onCreate builds
 * them. onCreate then registers BaymaxService with ServiceRegistry and starts it.
 */
package com.caldazo.disney;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.caldazo.disney.helper.AlarmDatabaseHelper;
import com.caldazo.disney.manager.AlarmController;
import com.caldazo.disney.manager.BaymaxTimerManager;
import com.caldazo.disney.manager.BaymaxWatchManager;
import com.caldazo.disney.prefs.PrefsStore;
import com.caldazo.disney.service.BaymaxService;
import com.caldazo.wukong.ServiceRegistry;
import com.google.android.gms.analytics.Tracker;

public abstract class BaymaxApplication extends Application {

    /**
     * Set once per process in attachBaseContext, so getInstance() returns null only for code that
     * runs before the application is attached.
     */
    private static BaymaxApplication instance;

    public static BaymaxApplication getInstance() {
        return instance;
    }

    protected abstract Tracker createTracker();

    private Tracker tracker;
    private PrefsStore prefs;
    private AlarmController alarmController;
    private AlarmDatabaseHelper cacheHelper;
    private FragmentActivity currentActivity;

    private BaymaxTimerManager timerManager;
    private BaymaxWatchManager watchManager;

    public void setCurrentActivity(FragmentActivity activity) {
        this.currentActivity = activity;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Assigned here rather than in onCreate so getInstance() already works for code that runs
        // between attaching and onCreate.
        instance = this;
    }

    public AlarmDatabaseHelper getCacheHelper() {
        return cacheHelper;
    }

    public PrefsStore getPrefs() {
        return prefs;
    }

    public AlarmController getAlarmController() {
        return alarmController;
    }

    public BaymaxTimerManager getTimerManager() {
        return timerManager;
    }

    public BaymaxWatchManager getWatchManager() {
        return watchManager;
    }

    public FragmentActivity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        tracker = createTracker();

        prefs = new PrefsStore(getApplicationContext());
        cacheHelper = new AlarmDatabaseHelper(getApplicationContext());
        // AlarmController and BaymaxTimerManager receive this application after prefs and
        // cacheHelper are assigned, so getPrefs() and getCacheHelper() return built objects if
        // those constructors call them.
        alarmController = new AlarmController(this);

        timerManager = new BaymaxTimerManager(this);
        watchManager = new BaymaxWatchManager();

        // The service class is registered before startService, so the registry already maps it to
        // this application when the service starts.
        ServiceRegistry.getInstance().register(BaymaxService.class, this);
        startService(new Intent(this, BaymaxService.class));
    }
}
