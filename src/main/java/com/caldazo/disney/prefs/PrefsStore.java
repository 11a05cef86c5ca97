/*
 * Wraps the app's private SharedPreferences file with typed getters and setters. It also exposes a
 * few named settings with their defaults: 24-hour clock off, notifications on, and theme
 * THEME_AUTO.
 */
package com.caldazo.disney.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {

    private Context context;
    /**
     * Static, so every PrefsStore shares one SharedPreferences object, opened on first use from
     * the application context of whichever instance asks first.
     */
    private static SharedPreferences sharedPrefs;

    public PrefsStore(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        if (sharedPrefs == null) {
            sharedPrefs = context.getApplicationContext().getSharedPreferences("com.caldazo.disney", Context.MODE_PRIVATE);
        }
        return sharedPrefs;
    }

    public void setInt(String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after a set sees the new value.
        getPrefs().edit().putInt(key, value).apply();
    }

    public void setLong(String key, long value) {
        getPrefs().edit().putLong(key, value).apply();
    }

    /**
     * The Boolean is unboxed by putBoolean, so it must not be null.
     */
    public void setBoolean(String key, Boolean value) {
        getPrefs().edit().putBoolean(key, value).apply();
    }

    public void setString(String key, String value) {
        getPrefs().edit().putString(key, value).apply();
    }

    public boolean is24HourFormat() {
        return getBoolean("KEY_24_HOUR", false);
    }

    public int getInt(String key, int def) {
        return getPrefs().getInt(key, def);
    }

    public long getLong(String key, long def) {
        return getPrefs().getLong(key, def);
    }

    public Boolean getBoolean(String key, Boolean def) {
        return getPrefs().getBoolean(key, def);
    }

    public String getString(String key, String def) {
        return getPrefs().getString(key, def);
    }

    public boolean isNotifyOn() {
        return getBoolean("KEY_NOTIFY_ON", true);
    }

    public String getTheme() {
        return getPrefs().getString("KEY_BAYMAX_THEME", "THEME_AUTO");
    }

}
