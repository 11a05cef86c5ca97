/*
 * Supplies the base application with a new analytics Tracker.
 */
package com.caldazo.disney;

import com.google.android.gms.analytics.Tracker;

public class AlarmApplication extends BaymaxApplication {

    @Override
    protected Tracker createTracker() {
        return new Tracker();
    }
}
