/*
 * Stores alarms and stopwatch records in a local SQLite database and converts rows to and from
 * BaymaxModel objects. The constructor opens a writable database through SQLiteOpenHelper and
 * builds both tables through SqlHelper each time an instance is made. onCreate and onUpgrade do
 * nothing, so the schema depends entirely on that constructor path. Insert, update and delete all
 * find an alarm row by its stamp, and getAlarms returns every row with the highest stamp first.
 * Stopwatch rows have no key: they are appended one at a time, read back ordered by their count
 * column, and cleared all at once.
 */
package com.caldazo.disney.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.caldazo.util.SqlHelper;
import com.caldazo.disney.model.BaymaxModel;

import java.util.ArrayList;
import java.util.List;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Table and column names are used both by table creation and by every query, insert, update
     * and delete below, so each one is changed here and nowhere else. ALARM_TABLE_KEY_THE holds
     * the thursday flag and ALARM_TABLE_KEY_SLEEP holds snoozeInterval.
     */
    private static final String ALARM_TABLE_NAME = "table_alarm_v4";
    private static final String ALARM_TABLE_KEY_STAMP = "alarm_stamp";
    private static final String ALARM_TABLE_KEY_HOUR = "alarm_hour";
    private static final String ALARM_TABLE_KEY_MINUTE = "alarm_minute";
    private static final String ALARM_TABLE_KEY_SUN = "alarm_sun";
    private static final String ALARM_TABLE_KEY_MON = "alarm_mon";
    private static final String ALARM_TABLE_KEY_TUE = "alarm_tue";
    private static final String ALARM_TABLE_KEY_WED = "alarm_wed";
    private static final String ALARM_TABLE_KEY_THE = "alarm_the";
    private static final String ALARM_TABLE_KEY_FRI = "alarm_fri";
    private static final String ALARM_TABLE_KEY_SAT = "alarm_sat";
    private static final String ALARM_TABLE_KEY_ONCE = "alarm_once";
    private static final String ALARM_TABLE_KEY_OPEN = "alarm_open";
    private static final String ALARM_TABLE_KEY_SLEEP = "alarm_sleep";
    private static final String ALARM_TABLE_KEY_VIBRATE = "alarm_vibrate";
    private static final String ALARM_TABLE_KEY_VOLUME = "alarm_volume";
    private static final String ALARM_TABLE_KEY_TAG = "alarm_tag";
    private static final String ALARM_TABLE_KEY_LABEL = "alarm_label";
    private static final String ALARM_TABLE_KEY_CLOSE_METHOD = "alarm_close_method";
    private static final String ALARM_TABLE_KEY_METHOD_VALUE = "alarm_method_value";
    private static final String ALARM_TABLE_KEY_RINGTONE_TITLE = "alarm_ringtone_title";
    private static final String ALARM_TABLE_KEY_RINGTONE_URI = "alarm_ringtone_uri";
    /**
     * The stopwatch table has no primary key, so identical rows can exist side by side.
     */
    private static final String STOPWATCH_TABLE_NAME = "table_stopwatch";
    private static final String STOPWATCH_TABLE_KEY_NUM = "stopwatch_num";
    private static final String STOPWATCH_TABLE_KEY_TIME = "stopwatch_time";
    private static final String STOPWATCH_TABLE_KEY_DURATION = "stopwatch_duration";
    /**
     * Opened in a field initializer, which Java runs after the super call and before the
     * constructor body, so the tables can be created on it there. Writes go through this shared
     * handle, while the two read methods call getReadableDatabase instead.
     */
    private SQLiteDatabase database = getWritableDatabase();

    /**
     * Creates or opens baymax_v2.db at version 1, then runs both table builders on the already
     * open handle.
     */
    public AlarmDatabaseHelper(Context context) {
        super(context, "baymax_v2.db", null, 1);

        createAlarmTable(database);
        createStopwatchTable(database);
    }

    /**
     * Empty: the tables come from the constructor instead. SQLiteOpenHelper calls this only when
     * the database file is first created.
     */
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
    }

    /**
     * Empty, so raising the version passed to the constructor would change no existing table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
    }

    /**
     * The stamp is declared INTEGER PRIMARY KEY, which in SQLite makes it the row id, so no two
     * alarms can share a stamp. Boolean fields go into INTEGER columns, and the label, method
     * value and ringtone fields go into TEXT columns.
     */
    private void createAlarmTable(SQLiteDatabase database) {
        SqlHelper.createTable(database, ALARM_TABLE_NAME,
                SqlHelper.joinNames(
                        ALARM_TABLE_KEY_STAMP + " INTEGER PRIMARY KEY",
                        ALARM_TABLE_KEY_HOUR + " INTEGER",
                        ALARM_TABLE_KEY_MINUTE + " INTEGER",
                        ALARM_TABLE_KEY_SUN + " INTEGER",
                        ALARM_TABLE_KEY_MON + " INTEGER",
                        ALARM_TABLE_KEY_TUE + " INTEGER",
                        ALARM_TABLE_KEY_WED + " INTEGER",
                        ALARM_TABLE_KEY_THE + " INTEGER",
                        ALARM_TABLE_KEY_FRI + " INTEGER",
                        ALARM_TABLE_KEY_SAT + " INTEGER",
                        ALARM_TABLE_KEY_ONCE + " INTEGER",
                        ALARM_TABLE_KEY_OPEN + " INTEGER",
                        ALARM_TABLE_KEY_SLEEP + " INTEGER",
                        ALARM_TABLE_KEY_VIBRATE + " INTEGER",
                        ALARM_TABLE_KEY_VOLUME + " INTEGER",
                        ALARM_TABLE_KEY_TAG + " INTEGER",
                        ALARM_TABLE_KEY_LABEL + " TEXT",
                        ALARM_TABLE_KEY_CLOSE_METHOD + " INTEGER",
                        ALARM_TABLE_KEY_METHOD_VALUE + " TEXT",
                        ALARM_TABLE_KEY_RINGTONE_TITLE + " TEXT",
                        ALARM_TABLE_KEY_RINGTONE_URI + " TEXT"
                ));
    }

    /**
     * Three INTEGER columns and no key.
     */
    private void createStopwatchTable(SQLiteDatabase database) {
        SqlHelper.createTable(database, STOPWATCH_TABLE_NAME,
                SqlHelper.joinNames(
                        STOPWATCH_TABLE_KEY_NUM + " INTEGER",
                        STOPWATCH_TABLE_KEY_TIME + " INTEGER",
                        STOPWATCH_TABLE_KEY_DURATION + " INTEGER"
                ));
    }

    /**
     * Builds one AlarmInfo per row, highest stamp first. Each column is found by name through
     * getColumnIndex, so reading does not depend on the order in which the columns were declared.
     */
    public List<BaymaxModel.AlarmInfo> getAlarms() {
        List<BaymaxModel.AlarmInfo> alarms = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(
                ALARM_TABLE_NAME, null, null, null, null, null,
                ALARM_TABLE_KEY_STAMP + " DESC");
        // On an empty table moveToFirst leaves the cursor past the end, so the loop never runs and
        // an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BaymaxModel.AlarmInfo info = new BaymaxModel.AlarmInfo();
            info.stamp = cursor.getLong(cursor.getColumnIndex(ALARM_TABLE_KEY_STAMP));
            info.snoozeInterval = cursor.getLong(cursor.getColumnIndex(ALARM_TABLE_KEY_SLEEP));
            info.hour = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_HOUR));
            info.minute = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_MINUTE));
            info.maxVolume = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_VOLUME));
            info.tag = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_TAG));
            // Booleans written through ContentValues are stored as 1 or 0, so comparing with 1
            // restores them. Any other stored number reads as false.
            info.sunday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_SUN)) == 1;
            info.monday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_MON)) == 1;
            info.tuesday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_TUE)) == 1;
            info.wednesday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_WED)) == 1;
            info.thursday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_THE)) == 1;
            info.friday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_FRI)) == 1;
            info.saturday = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_SAT)) == 1;
            info.once = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_ONCE)) == 1;
            info.enabled = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_OPEN)) == 1;
            info.vibrate = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_VIBRATE)) == 1;
            info.label = cursor.getString(cursor.getColumnIndex(ALARM_TABLE_KEY_LABEL));
            info.closeMethod = cursor.getInt(cursor.getColumnIndex(ALARM_TABLE_KEY_CLOSE_METHOD));
            info.methodValue = cursor.getString(cursor.getColumnIndex(ALARM_TABLE_KEY_METHOD_VALUE));
            info.ringtone.ringtoneTitle = cursor.getString(cursor.getColumnIndex(ALARM_TABLE_KEY_RINGTONE_TITLE));
            // insertAlarm and updateAlarm save the Uri as its string form, and it is parsed back
            // into a Uri here.
            info.ringtone.ringtoneUri = Uri.parse(cursor.getString(cursor.getColumnIndex(ALARM_TABLE_KEY_RINGTONE_URI)));
            alarms.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return alarms;
    }

    /**
     * Removes the alarm whose stamp equals id, passed as a text argument to the placeholder. If no
     * row matches, the table is unchanged.
     */
    public void deleteAlarm(long id) {
        database.delete(ALARM_TABLE_NAME, ALARM_TABLE_KEY_STAMP + "=?", new String[] { String.valueOf(id) });
    }

    /**
     * Writes every field, stamp included. Because the stamp is the primary key, an existing stamp
     * cannot gain a second row; updateAlarm changes an alarm that is already stored.
     */
    public void insertAlarm(BaymaxModel.AlarmInfo info) {
        ContentValues value = new ContentValues();
        value.put(ALARM_TABLE_KEY_STAMP, info.stamp);
        value.put(ALARM_TABLE_KEY_HOUR, info.hour);
        value.put(ALARM_TABLE_KEY_MINUTE, info.minute);
        value.put(ALARM_TABLE_KEY_SLEEP, info.snoozeInterval);
        value.put(ALARM_TABLE_KEY_SUN, info.sunday);
        value.put(ALARM_TABLE_KEY_MON, info.monday);
        value.put(ALARM_TABLE_KEY_TUE, info.tuesday);
        value.put(ALARM_TABLE_KEY_WED, info.wednesday);
        value.put(ALARM_TABLE_KEY_THE, info.thursday);
        value.put(ALARM_TABLE_KEY_FRI, info.friday);
        value.put(ALARM_TABLE_KEY_SAT, info.saturday);
        value.put(ALARM_TABLE_KEY_ONCE, info.once);
        value.put(ALARM_TABLE_KEY_OPEN, info.enabled);
        value.put(ALARM_TABLE_KEY_VIBRATE, info.vibrate);
        value.put(ALARM_TABLE_KEY_TAG, info.tag);
        value.put(ALARM_TABLE_KEY_VOLUME, info.maxVolume);
        value.put(ALARM_TABLE_KEY_LABEL, info.label);
        value.put(ALARM_TABLE_KEY_CLOSE_METHOD, info.closeMethod);
        value.put(ALARM_TABLE_KEY_METHOD_VALUE, info.methodValue);
        value.put(ALARM_TABLE_KEY_RINGTONE_TITLE, info.ringtone.ringtoneTitle);
        value.put(ALARM_TABLE_KEY_RINGTONE_URI, info.ringtone.ringtoneUri.toString());
        database.insert(ALARM_TABLE_NAME, null, value);
    }

    /**
     * Reads every stopwatch row, highest count first, with the same empty-table behaviour as
     * getAlarms.
     */
    public List<BaymaxModel.StopwatchState> getStopwatches() {
        List<BaymaxModel.StopwatchState> stopwatches = new ArrayList<>();
        Cursor cursor = this.getReadableDatabase().query(
                STOPWATCH_TABLE_NAME, null, null, null, null, null,
                STOPWATCH_TABLE_KEY_NUM + " DESC");
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            BaymaxModel.StopwatchState info = new BaymaxModel.StopwatchState();
            info.count = cursor.getInt(cursor.getColumnIndex(STOPWATCH_TABLE_KEY_NUM));
            info.elapsed = cursor.getInt(cursor.getColumnIndex(STOPWATCH_TABLE_KEY_TIME));
            info.duration = cursor.getInt(cursor.getColumnIndex(STOPWATCH_TABLE_KEY_DURATION));
            stopwatches.add(info);
            cursor.moveToNext();
        }
        cursor.close();
        return stopwatches;
    }

    /**
     * Appends one row. Nothing prevents another row with the same count.
     */
    public void insertStopwatch(BaymaxModel.StopwatchState info) {
        ContentValues value = new ContentValues();
        value.put(STOPWATCH_TABLE_KEY_NUM, info.count);
        value.put(STOPWATCH_TABLE_KEY_TIME, info.elapsed);
        value.put(STOPWATCH_TABLE_KEY_DURATION, info.duration);
        database.insert(STOPWATCH_TABLE_NAME, null, value);
    }

    /**
     * A null where clause deletes every stopwatch row.
     */
    public void deleteStopwatches() {
        database.delete(STOPWATCH_TABLE_NAME, null, null);
    }

    /**
     * Rewrites every alarm column except the stamp, which only selects the row. If no row has
     * info.stamp, nothing changes and no row is created. The column list mirrors insertAlarm and
     * getAlarms, so a new column has to be added in all three.
     */
    public void updateAlarm(BaymaxModel.AlarmInfo info) {
        ContentValues value = new ContentValues();
        value.put(ALARM_TABLE_KEY_HOUR, info.hour);
        value.put(ALARM_TABLE_KEY_MINUTE, info.minute);
        value.put(ALARM_TABLE_KEY_SLEEP, info.snoozeInterval);
        value.put(ALARM_TABLE_KEY_SUN, info.sunday);
        value.put(ALARM_TABLE_KEY_MON, info.monday);
        value.put(ALARM_TABLE_KEY_TUE, info.tuesday);
        value.put(ALARM_TABLE_KEY_WED, info.wednesday);
        value.put(ALARM_TABLE_KEY_THE, info.thursday);
        value.put(ALARM_TABLE_KEY_FRI, info.friday);
        value.put(ALARM_TABLE_KEY_SAT, info.saturday);
        value.put(ALARM_TABLE_KEY_ONCE, info.once);
        value.put(ALARM_TABLE_KEY_OPEN, info.enabled);
        value.put(ALARM_TABLE_KEY_VIBRATE, info.vibrate);
        value.put(ALARM_TABLE_KEY_VOLUME, info.maxVolume);
        value.put(ALARM_TABLE_KEY_TAG, info.tag);
        value.put(ALARM_TABLE_KEY_LABEL, info.label);
        value.put(ALARM_TABLE_KEY_CLOSE_METHOD, info.closeMethod);
        value.put(ALARM_TABLE_KEY_METHOD_VALUE, info.methodValue);
        value.put(ALARM_TABLE_KEY_RINGTONE_TITLE, info.ringtone.ringtoneTitle);
        value.put(ALARM_TABLE_KEY_RINGTONE_URI, info.ringtone.ringtoneUri.toString());
        database.update(ALARM_TABLE_NAME, value, ALARM_TABLE_KEY_STAMP + "=?", new String[]{ String.valueOf(info.stamp) });
    }

}
