/*
 * Works out when an alarm next rings and turns that into countdown text and day labels. It also
 * schedules and cancels AlarmManager alarms, looks up alarm ringtones, maps tag and close-method
 * ordinals to drawables, and builds three disabled preset alarms. Ring timing starts in
 * getDaysUntilAlarm, which picks a day offset from the weekday and once flags and the current
 * clock. getMillisUntilAlarm adds that offset to today's ring time, and the countdown, the
 * next-alarm searches and the day label build on these two. Every method is static and the class
 * holds no state, so each call reads the clock afresh.
 */
package com.caldazo.disney.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.model.BaymaxModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for alarm timing, ringtone lookup, tag and icon mapping, and the preset alarms.
 */
public class AlarmHelper {

    /**
     * Builds a RingtoneInfo for new alarms. It prefers the system's default alarm sound and
     * otherwise takes the first alarm-type entry whose URI is non-null. If neither exists,
     * ringtoneUri stays null and no title is assigned.
     */
    public static BaymaxModel.RingtoneInfo getDefaultRingtone(Context context) {
        BaymaxModel.RingtoneInfo ringtone = new BaymaxModel.RingtoneInfo();
        // Asks for the user's chosen default alarm sound, which can be null when none is set.
        ringtone.ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_ALARM);
        // Fallback path: scans the RingtoneManager alarm cursor in its own order and stops at the
        // first position that yields a URI.
        if (ringtone.ringtoneUri == null) {
            RingtoneManager ringtoneMgr = new RingtoneManager(context);
            ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
            Cursor alarmsCursor = ringtoneMgr.getCursor();
            // moveToFirst on an empty cursor leaves it after the last row, so the loop body is
            // skipped and the URI stays null.
            alarmsCursor.moveToFirst();
            while (!alarmsCursor.isAfterLast()) {
                ringtone.ringtoneUri = ringtoneMgr.getRingtoneUri(alarmsCursor.getPosition());
                if (ringtone.ringtoneUri != null) {
                    ringtone.ringtoneTitle = getRingtoneTitle(context, ringtone.ringtoneUri);
                    break;
                }
                alarmsCursor.moveToNext();
            }
            // Closes the cursor on both loop exits, the break and running off the end, so it is
            // not left open.
            alarmsCursor.close();
        } else {
            ringtone.ringtoneTitle = getRingtoneTitle(context, ringtone.ringtoneUri);
        }
        return ringtone;
    }

    /**
     * Looks up the TITLE column for one media URI. The result is an empty string when the query
     * gives no cursor or does not return exactly one row. The cursor is closed either way.
     */
    private static String getRingtoneTitle(Context context, Uri ringtoneUri) {
        String ringtoneTitle = "";
        // The projection asks for _ID and TITLE in that order, so column index 1 below is the
        // title.
        Cursor cursor = context.getContentResolver().query(
                ringtoneUri,
                new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE},
                null, null, null);
        // Zero rows or several rows both leave the title empty. listRingtones uses that empty
        // title to drop an entry.
        if (cursor != null && cursor.getCount() == 1) {
            cursor.moveToFirst();
            // Index 1 matches TITLE because of the projection order above. Reordering the
            // projection would change which column is read.
            ringtoneTitle = cursor.getString(1);
        }
        if (cursor != null) {
            cursor.close();
        }
        return ringtoneTitle;
    }

    /**
     * Text shown for the time left until the alarm rings. It returns an empty string both when no
     * ring day exists (the -1 from getMillisUntilAlarm) and when the gap is not positive.
     */
    public static String getCountdownText(BaymaxModel.AlarmInfo alarm) {
        long millis = getMillisUntilAlarm(alarm);
        // A -1 from getMillisUntilAlarm means no weekday flag and no once flag lead to a ring, so
        // no countdown is shown.
        if (millis <= 0) {
            return "";
        } else {
            return TimeUtils.formatDuration(millis);
        }
    }

    /**
     * Milliseconds from now until the next ring, or -1 when getDaysUntilAlarm finds no ring day.
     * Example: it is Monday 07:00 and the alarm is 08:30 on Monday, so the offset is 0 and the
     * result is 90 minutes, 5,400,000 ms.
     */
    private static long getMillisUntilAlarm(BaymaxModel.AlarmInfo alarm) {
        Calendar now = Calendar.getInstance();
        Calendar nextAlarmTime = Calendar.getInstance();
        // Starts from today's date with the alarm's hour and minute. The day offset is added
        // afterwards, so this is the ring time as if it were today.
        nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        nextAlarmTime.set(Calendar.MINUTE, alarm.minute);
        nextAlarmTime.set(Calendar.SECOND, 0);

        // Uses the same rules as the day label, so the countdown and the label agree on which day
        // is next.
        int daysUntilNextAlarm = getDaysUntilAlarm(alarm);
        if (daysUntilNextAlarm < 0) {
            return -1;
        }
        // Calendar.add normalises across month and year ends. A Saturday-to-Monday offset of 2 on
        // the last day of a month lands in the next month.
        nextAlarmTime.add(Calendar.DAY_OF_YEAR, daysUntilNextAlarm);
        // Because the offset only exceeds 0 when today's time has passed or today is not a ring
        // day, the result is positive in normal cases.
        return nextAlarmTime.getTimeInMillis() - now.getTimeInMillis();
    }

    /**
     * Adds the three presets in the order good night, lunch and morning. Each preset is built
     * fresh, so each gets its own stamp and ringtone lookup. It needs the BaymaxApplication
     * instance and its alarm controller to exist.
     */
    public static void insertDefaultAlarms() {
        BaymaxApplication application = BaymaxApplication.getInstance();
        application.getAlarmController().addAlarm(createGoodNightAlarm());
        application.getAlarmController().addAlarm(createLunchAlarm());
        application.getAlarmController().addAlarm(createGoodMorningAlarm());
    }

    /**
     * Schedules operation at triggerAtMillis with the given AlarmManager type. The time base,
     * elapsed or wall clock, must match that type.
     */
    public static void setAlarm(Context context, int type, long triggerAtMillis, PendingIntent operation) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From KitKat on, AlarmManager.set may be batched and delivered late, so setExact is used
        // there. Earlier versions treat set as exact already.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(type, triggerAtMillis, operation);
        } else {
            alarmMgr.set(type, triggerAtMillis, operation);
        }
    }

    /**
     * AlarmManager cancels any alarm whose PendingIntent matches operation, so the caller must
     * rebuild an equivalent PendingIntent to cancel one.
     */
    public static void cancelAlarm(Context context, PendingIntent operation) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmMgr.cancel(operation);
    }

    /**
     * Maps a tag ordinal, as the presets below store in tag, to its drawable. Tags travel
     * as ordinals, so reordering AlarmTag changes what any already-held number maps to. A new
     * AlarmTag needs a branch here and in getTagFromIconRes.
     */
    public static int getTagIconRes(int tag) {
        if (tag == BaymaxModel.AlarmTag.SPORT_BASKETBALL.ordinal()) {
            return AppResources.Drawable.icon_sport_basketball;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_BASEBALL.ordinal()) {
            return AppResources.Drawable.icon_sport_baseball;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_FOOTBALL.ordinal()) {
            return AppResources.Drawable.icon_sport_football;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_BADMINTON.ordinal()) {
            return AppResources.Drawable.icon_sport_badminton;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_BOWLING.ordinal()) {
            return AppResources.Drawable.icon_sport_bowling;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_GOLF.ordinal()) {
            return AppResources.Drawable.icon_sport_golf;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_RUGBY.ordinal()) {
            return AppResources.Drawable.icon_sport_rugby;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_TABLE.ordinal()) {
            return AppResources.Drawable.icon_sport_table_tennis;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_TENNIS.ordinal()) {
            return AppResources.Drawable.icon_sport_tennis;
        } else if (tag == BaymaxModel.AlarmTag.SPORT_VOLLEY.ordinal()) {
            return AppResources.Drawable.icon_sport_volleyball;
        }
        else if (tag == BaymaxModel.AlarmTag.LIFE_ALARM.ordinal()) {
            return AppResources.Drawable.icon_life_alarm;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_TRAVEL.ordinal()) {
            return AppResources.Drawable.icon_life_travel;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_TIMER.ordinal()) {
            return AppResources.Drawable.icon_life_timer;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_SUNSET.ordinal()) {
            return AppResources.Drawable.icon_life_sunset;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_SUNRISE.ordinal()) {
            return AppResources.Drawable.icon_life_sunrise;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_BREAKFAST.ordinal()) {
            return AppResources.Drawable.icon_life_breakfast;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_MEETING.ordinal()) {
            return AppResources.Drawable.icon_life_meeting;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_RUN.ordinal()) {
            return AppResources.Drawable.icon_life_run;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_SHAWER.ordinal()) {
            return AppResources.Drawable.icon_life_shawer;
        } else if (tag == BaymaxModel.AlarmTag.LIFE_STUDY.ordinal()) {
            return AppResources.Drawable.icon_life_study;
        }
        else if (tag == BaymaxModel.AlarmTag.HAPPY_3D.ordinal()) {
            return AppResources.Drawable.icon_happy_3d;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_DRINK.ordinal()) {
            return AppResources.Drawable.icon_happy_drink;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_MUSIC.ordinal()) {
            return AppResources.Drawable.icon_happy_music;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_MOIVE.ordinal()) {
            return AppResources.Drawable.icon_happy_moive;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_SHOPPING.ordinal()) {
            return AppResources.Drawable.icon_happy_shopping;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_FRUIT.ordinal()) {
            return AppResources.Drawable.icon_happy_fruit;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_GAME.ordinal()) {
            return AppResources.Drawable.icon_happy_game;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_PARTY.ordinal()) {
            return AppResources.Drawable.icon_happy_party;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_LOVE.ordinal()) {
            return AppResources.Drawable.icon_happy_love;
        } else if (tag == BaymaxModel.AlarmTag.HAPPY_GOLF.ordinal()) {
            return AppResources.Drawable.icon_happy_golf;
        }
        else if (tag == BaymaxModel.AlarmTag.TRANS_TRUCK.ordinal()) {
            return AppResources.Drawable.icon_trans_truck;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_BALLON.ordinal()) {
            return AppResources.Drawable.icon_trans_ballon;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_TAXI.ordinal()) {
            return AppResources.Drawable.icon_trans_taxi;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_PLANE.ordinal()) {
            return AppResources.Drawable.icon_trans_plane;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_MOTO.ordinal()) {
            return AppResources.Drawable.icon_trans_moto;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_CAR.ordinal()) {
            return AppResources.Drawable.icon_trans_car;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_BIKE.ordinal()) {
            return AppResources.Drawable.icon_trans_bike;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_BOAT.ordinal()) {
            return AppResources.Drawable.icon_trans_boat;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_BUS.ordinal()) {
            return AppResources.Drawable.icon_trans_bus;
        } else if (tag == BaymaxModel.AlarmTag.TRANS_BUS_BIG.ordinal()) {
            return AppResources.Drawable.icon_trans_bus_big;
        }
        // Any ordinal that matches no branch, such as a negative or out-of-range value, falls back
        // to the generic alarm icon.
        return AppResources.Drawable.icon_life_alarm;
    }

    /**
     * Inverse of getTagIconRes, used when a tag is chosen by icon. Unknown resource ids map to
     * LIFE_ALARM, whose icon is also getTagIconRes's fallback, so a round trip of an unknown value
     * settles on the alarm icon. A new icon needs a branch here as well.
     */
    public static int getTagFromIconRes(int icon) {
        if (icon == AppResources.Drawable.icon_sport_basketball) {
            return BaymaxModel.AlarmTag.SPORT_BASKETBALL.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_baseball) {
            return BaymaxModel.AlarmTag.SPORT_BASEBALL.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_football) {
            return BaymaxModel.AlarmTag.SPORT_FOOTBALL.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_badminton) {
            return BaymaxModel.AlarmTag.SPORT_BADMINTON.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_bowling) {
            return BaymaxModel.AlarmTag.SPORT_BOWLING.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_golf) {
            return BaymaxModel.AlarmTag.SPORT_GOLF.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_rugby) {
            return BaymaxModel.AlarmTag.SPORT_RUGBY.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_table_tennis) {
            return BaymaxModel.AlarmTag.SPORT_TABLE.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_tennis) {
            return BaymaxModel.AlarmTag.SPORT_TENNIS.ordinal();
        } else if (icon == AppResources.Drawable.icon_sport_volleyball) {
            return BaymaxModel.AlarmTag.SPORT_VOLLEY.ordinal();
        }
        else if (icon == AppResources.Drawable.icon_life_alarm) {
            return BaymaxModel.AlarmTag.LIFE_ALARM.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_breakfast) {
            return BaymaxModel.AlarmTag.LIFE_BREAKFAST.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_meeting) {
            return BaymaxModel.AlarmTag.LIFE_MEETING.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_run) {
            return BaymaxModel.AlarmTag.LIFE_RUN.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_shawer) {
            return BaymaxModel.AlarmTag.LIFE_SHAWER.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_study) {
            return BaymaxModel.AlarmTag.LIFE_STUDY.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_sunrise) {
            return BaymaxModel.AlarmTag.LIFE_SUNRISE.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_sunset) {
            return BaymaxModel.AlarmTag.LIFE_SUNSET.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_timer) {
            return BaymaxModel.AlarmTag.LIFE_TIMER.ordinal();
        } else if (icon == AppResources.Drawable.icon_life_travel) {
            return BaymaxModel.AlarmTag.LIFE_TRAVEL.ordinal();
        }
        else if (icon == AppResources.Drawable.icon_happy_3d) {
            return BaymaxModel.AlarmTag.HAPPY_3D.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_drink) {
            return BaymaxModel.AlarmTag.HAPPY_DRINK.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_fruit) {
            return BaymaxModel.AlarmTag.HAPPY_FRUIT.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_game) {
            return BaymaxModel.AlarmTag.HAPPY_GAME.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_golf) {
            return BaymaxModel.AlarmTag.HAPPY_GOLF.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_love) {
            return BaymaxModel.AlarmTag.HAPPY_LOVE.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_moive) {
            return BaymaxModel.AlarmTag.HAPPY_MOIVE.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_party) {
            return BaymaxModel.AlarmTag.HAPPY_PARTY.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_shopping) {
            return BaymaxModel.AlarmTag.HAPPY_SHOPPING.ordinal();
        } else if (icon == AppResources.Drawable.icon_happy_music) {
            return BaymaxModel.AlarmTag.HAPPY_MUSIC.ordinal();
        }
        else if (icon == AppResources.Drawable.icon_trans_ballon) {
            return BaymaxModel.AlarmTag.TRANS_BALLON.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_bike) {
            return BaymaxModel.AlarmTag.TRANS_BIKE.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_boat) {
            return BaymaxModel.AlarmTag.TRANS_BOAT.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_bus) {
            return BaymaxModel.AlarmTag.TRANS_BUS.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_bus_big) {
            return BaymaxModel.AlarmTag.TRANS_BUS_BIG.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_car) {
            return BaymaxModel.AlarmTag.TRANS_CAR.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_moto) {
            return BaymaxModel.AlarmTag.TRANS_MOTO.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_plane) {
            return BaymaxModel.AlarmTag.TRANS_PLANE.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_taxi) {
            return BaymaxModel.AlarmTag.TRANS_TAXI.ordinal();
        } else if (icon == AppResources.Drawable.icon_trans_truck) {
            return BaymaxModel.AlarmTag.TRANS_TRUCK.ordinal();
        }

        // Same default as the icon mapping's fallback, keeping the two directions consistent for
        // unknown input.
        return BaymaxModel.AlarmTag.LIFE_ALARM.ordinal();
    }

    /**
     * Maps a close-method ordinal to its icon. Any unmatched ordinal shows the default alarm icon,
     * the same as METHOD_DEFAULT.
     */
    public static int getCloseMethodIconRes(int closeMethod) {
        if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT.ordinal()) {
            return AppResources.Drawable.icon_alarm_default;
        } else if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal()) {
            return AppResources.Drawable.icon_calcuate;
        } else if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_SHAKE.ordinal()) {
            return AppResources.Drawable.icon_shake;
        } else if (closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal()) {
            return AppResources.Drawable.icon_qrcode;
        }
        return AppResources.Drawable.icon_alarm_default;
    }


    /**
     * Returns the number of days from today to the next ring day, from 0 to 7, or -1 if no weekday
     * flag leads to a ring. 0 means later today, and 7 means the same weekday next week because
     * today's ring time has already passed. A once alarm counts later today or else tomorrow.
     * Example: it is Wednesday 10:00 and the alarm is 09:00 on Wednesday only, so the result is 7.
     */
    private static int getDaysUntilAlarm(BaymaxModel.AlarmInfo alarm) {
        // The result depends on the moment of the call. Near midnight, two calls a moment apart
        // can return different offsets.
        Calendar now = Calendar.getInstance();
        Calendar nextAlarmTime = Calendar.getInstance();
        nextAlarmTime.set(Calendar.HOUR_OF_DAY, alarm.hour);
        nextAlarmTime.set(Calendar.MINUTE, alarm.minute);
        nextAlarmTime.set(Calendar.SECOND, 0);

        // A positive difference means today's ring time is still ahead. Example: at 10:00 an alarm
        // set for 09:00 gives a negative difference, so today cannot be offset 0.
        long timeDiffInMillis = nextAlarmTime.getTimeInMillis() - now.getTimeInMillis();
        // Each case checks days forward from today, so the first set flag it reaches is the
        // nearest ring day. Today's own flag is checked twice: first as offset 0 while the time is
        // ahead, last as offset 7 once the time has passed.
        switch (now.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                // Offset 0 needs today's flag, or once, and a ring time still in the future.
                if ((alarm.sunday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.monday || alarm.once) {
                    return 1;
                } else if (alarm.tuesday) {
                    return 2;
                } else if (alarm.wednesday) {
                    return 3;
                } else if (alarm.thursday) {
                    return 4;
                } else if (alarm.friday) {
                    return 5;
                } else if (alarm.saturday) {
                    return 6;
                } else if (alarm.sunday && timeDiffInMillis <= 0) {
                    return 7;
                }
                // Falling out of any case means no day flag and no once flag are set, and the
                // method ends at the -1 below.
                break;
            case Calendar.MONDAY:
                if ((alarm.monday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.tuesday || alarm.once) {
                    return 1;
                } else if (alarm.wednesday) {
                    return 2;
                } else if (alarm.thursday) {
                    return 3;
                } else if (alarm.friday) {
                    return 4;
                } else if (alarm.saturday) {
                    return 5;
                } else if (alarm.sunday) {
                    return 6;
                } else if (alarm.monday && timeDiffInMillis <= 0) {
                    return 7;
                }
                break;
            case Calendar.TUESDAY:
                if ((alarm.tuesday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.wednesday || alarm.once) {
                    return 1;
                } else if (alarm.thursday) {
                    return 2;
                } else if (alarm.friday) {
                    return 3;
                } else if (alarm.saturday) {
                    return 4;
                } else if (alarm.sunday) {
                    return 5;
                } else if (alarm.monday) {
                    return 6;
                } else if (alarm.tuesday && timeDiffInMillis <= 0) {
                    return 7;
                }
                break;
            case Calendar.WEDNESDAY:
                if ((alarm.wednesday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.thursday || alarm.once) {
                    return 1;
                } else if (alarm.friday) {
                    return 2;
                } else if (alarm.saturday) {
                    return 3;
                } else if (alarm.sunday) {
                    return 4;
                } else if (alarm.monday) {
                    return 5;
                } else if (alarm.tuesday) {
                    return 6;
                } else if (alarm.wednesday && timeDiffInMillis <= 0) {
                    return 7;
                }
                break;
            case Calendar.THURSDAY:
                if ((alarm.thursday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.friday || alarm.once) {
                    return 1;
                } else if (alarm.saturday) {
                    return 2;
                } else if (alarm.sunday) {
                    return 3;
                } else if (alarm.monday) {
                    return 4;
                } else if (alarm.tuesday) {
                    return 5;
                } else if (alarm.wednesday) {
                    return 6;
                } else if (alarm.thursday && timeDiffInMillis <= 0) {
                    return 7;
                }
                break;
            case Calendar.FRIDAY:
                if ((alarm.friday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.saturday || alarm.once) {
                    return 1;
                } else if (alarm.sunday) {
                    return 2;
                } else if (alarm.monday) {
                    return 3;
                } else if (alarm.tuesday) {
                    return 4;
                } else if (alarm.wednesday) {
                    return 5;
                } else if (alarm.thursday) {
                    return 6;
                } else if (alarm.friday && timeDiffInMillis <= 0) {
                    return 7;
                }
                break;
            case Calendar.SATURDAY:
                if ((alarm.saturday || alarm.once) && timeDiffInMillis > 0) {
                    return 0;
                } else if (alarm.sunday || alarm.once) {
                    return 1;
                } else if (alarm.monday) {
                    return 2;
                } else if (alarm.tuesday) {
                    return 3;
                } else if (alarm.wednesday) {
                    return 4;
                } else if (alarm.thursday) {
                    return 5;
                } else if (alarm.friday) {
                    return 6;
                } else if (alarm.saturday && timeDiffInMillis <= 0) {
                    return 7;
                }
                break;
            default:
                break;
        }
        // -1 is the "never rings" marker that getMillisUntilAlarm and getDayLabel test for with a
        // less-than-zero check.
        return -1;
    }

    /**
     * Preset 22:30 alarm with the sunset tag, disabled. The Friday and Saturday flags and once are
     * cleared explicitly, and the other day flags keep AlarmInfo's defaults.
     */
    public static BaymaxModel.AlarmInfo createGoodNightAlarm() {
        BaymaxModel.AlarmInfo alarmInfo = new BaymaxModel.AlarmInfo();
        // The stamp is the creation time in milliseconds, taken separately for each preset.
        alarmInfo.stamp = System.currentTimeMillis();
        alarmInfo.hour = 22;
        alarmInfo.minute = 30;
        // tag receives a tag ordinal, obtained by mapping the icon back through
        // getTagFromIconRes.
        alarmInfo.tag = getTagFromIconRes(AppResources.Drawable.icon_life_sunset);
        alarmInfo.label = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.good_night);
        // Disabled presets are skipped by findNextAlarm and findNextAlarmFromStore until the user
        // enables them.
        alarmInfo.enabled = false;
        alarmInfo.saturday = false;
        alarmInfo.friday = false;
        alarmInfo.once = false;
        // Each preset runs its own ringtone lookup through the application context, which can
        // include a cursor scan when no default alarm sound is set.
        alarmInfo.ringtone = getDefaultRingtone(BaymaxApplication.getInstance().getApplicationContext());
        return alarmInfo;
    }

    /**
     * Preset 12:00 alarm with the breakfast tag, disabled. Unlike the other presets, it leaves
     * every day flag and once at AlarmInfo's defaults.
     */
    public static BaymaxModel.AlarmInfo createLunchAlarm() {
        BaymaxModel.AlarmInfo alarmInfo = new BaymaxModel.AlarmInfo();
        alarmInfo.stamp = System.currentTimeMillis();
        alarmInfo.hour = 12;
        alarmInfo.minute = 0;
        // The tag is stored as an ordinal, found by mapping the breakfast icon back through
        // getTagFromIconRes in the same way as the good-night preset.
        alarmInfo.tag = getTagFromIconRes(AppResources.Drawable.icon_life_breakfast);
        alarmInfo.label = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.lunch_hour);
        alarmInfo.enabled = false;
        alarmInfo.ringtone = getDefaultRingtone(BaymaxApplication.getInstance().getApplicationContext());
        return alarmInfo;
    }

    /**
     * Preset 08:30 alarm with the sunrise tag, disabled. The Friday and Saturday flags and once are
     * cleared as in the good-night preset.
     */
    public static BaymaxModel.AlarmInfo createGoodMorningAlarm() {
        BaymaxModel.AlarmInfo alarmInfo = new BaymaxModel.AlarmInfo();
        alarmInfo.stamp = System.currentTimeMillis();
        alarmInfo.hour = 8;
        alarmInfo.minute = 30;
        alarmInfo.tag = getTagFromIconRes(AppResources.Drawable.icon_life_sunrise);
        alarmInfo.label = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.good_morning);
        alarmInfo.enabled = false;
        alarmInfo.saturday = false;
        alarmInfo.friday = false;
        alarmInfo.once = false;
        alarmInfo.ringtone = getDefaultRingtone(BaymaxApplication.getInstance().getApplicationContext());
        return alarmInfo;
    }

    /**
     * Label for the next ring day: empty when the alarm never rings, "today" for offset 0,
     * "tomorrow" for offset 1, and otherwise the localized weekday name of that day.
     */
    public static String getDayLabel(BaymaxModel.AlarmInfo alarm) {
        int daysUntilAlarm = getDaysUntilAlarm(alarm);

        if (daysUntilAlarm < 0) {
            return "";
        } else if (daysUntilAlarm == 0) {
            return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.today);
        } else if (daysUntilAlarm == 1) {
            return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.tomorrow);
        } else {
            Calendar nextAlarmDay = Calendar.getInstance();
            // Adding to DAY_OF_WEEK moves the date forward that many days. Example: Wednesday plus
            // 3 gives Saturday, so the Saturday string is returned. An offset of 7 comes back to
            // today's weekday name.
            nextAlarmDay.add(Calendar.DAY_OF_WEEK, daysUntilAlarm);
            switch (nextAlarmDay.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.MONDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.monday);
                case Calendar.TUESDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.tuesday);
                case Calendar.WEDNESDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.wednesday);
                case Calendar.THURSDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.thursday);
                case Calendar.FRIDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.friday);
                case Calendar.SATURDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.saturday);
                case Calendar.SUNDAY:
                    return BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.sunday);
            }
        }
        return "";
    }

    /**
     * Lists every alarm-type ringtone in cursor order, keeping only entries with both a URI and a
     * non-empty title. The result is an empty list when the cursor has no rows.
     */
    public static List<BaymaxModel.RingtoneInfo> listRingtones(Context context) {
        List<BaymaxModel.RingtoneInfo> ringtones = new ArrayList<>();
        RingtoneManager ringtoneMgr = new RingtoneManager(context);
        ringtoneMgr.setType(RingtoneManager.TYPE_ALARM);
        Cursor alarmsCursor = ringtoneMgr.getCursor();
        alarmsCursor.moveToFirst();
        while (!alarmsCursor.isAfterLast()) {
            BaymaxModel.RingtoneInfo ringtone = new BaymaxModel.RingtoneInfo();
            ringtone.ringtoneUri = ringtoneMgr.getRingtoneUri(alarmsCursor.getPosition());
            if (ringtone.ringtoneUri != null) {
                ringtone.ringtoneTitle = getRingtoneTitle(context, ringtone.ringtoneUri);
                // Drops entries whose MediaStore query did not return exactly one row, since
                // getRingtoneTitle leaves their title empty.
                if (!TextUtils.isEmpty(ringtone.ringtoneTitle)) {
                    ringtones.add(ringtone);
                }
            }
            alarmsCursor.moveToNext();
        }
        alarmsCursor.close();
        return ringtones;
    }

    /**
     * Returns the enabled alarm with the smallest positive time until its next ring, or null when
     * the list is empty or no enabled alarm can ring.
     */
    public static BaymaxModel.AlarmInfo findNextAlarm(List<BaymaxModel.AlarmInfo> alarms) {
        long closestDeltaMillis = Long.MAX_VALUE;
        BaymaxModel.AlarmInfo nextAlarm = null;
        for (BaymaxModel.AlarmInfo alarm: alarms) {
            if (!alarm.enabled) {
                continue;
            }

            long deltaMillis = getMillisUntilAlarm(alarm);
            // A positive check excludes the -1 "never rings" value. The strict less-than keeps the
            // earlier alarm in list order when two alarms ring at the same moment.
            if (deltaMillis > 0 && deltaMillis < closestDeltaMillis) {
                closestDeltaMillis = deltaMillis;
                nextAlarm = alarm;
            }
        }
        return nextAlarm;
    }

    /**
     * Same search as findNextAlarm, run over the alarms held by the application's alarm
     * controller.
     */
    public static BaymaxModel.AlarmInfo findNextAlarmFromStore() {
        long closestDeltaMillis = Long.MAX_VALUE;
        BaymaxModel.AlarmInfo nextAlarm = null;
        // When two alarms ring at the same moment, the winner depends on the map's iteration
        // order, because only a strictly closer alarm replaces the current one.
        Map<Long, BaymaxModel.AlarmInfo> entries = BaymaxApplication.getInstance().getAlarmController().getAlarms();
        for (BaymaxModel.AlarmInfo alarm : entries.values()) {
            if (!alarm.enabled) {
                continue;
            }

            long deltaMillis = getMillisUntilAlarm(alarm);
            if (deltaMillis > 0 && deltaMillis < closestDeltaMillis) {
                closestDeltaMillis = deltaMillis;
                nextAlarm = alarm;
            }
        }
        return nextAlarm;
    }


    /**
     * Localized name of today's weekday, taken from the week_1 to week_7 strings, with Monday as
     * week_1 and Sunday as week_7.
     */
    public static String getWeekdayName() {
        String weekday = "";
        switch (Calendar.getInstance().get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_1);
                break;

            case Calendar.TUESDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_2);
                break;

            case Calendar.WEDNESDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_3);
                break;

            case Calendar.THURSDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_4);
                break;

            case Calendar.FRIDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_5);
                break;

            case Calendar.SATURDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_6);
                break;

            case Calendar.SUNDAY:
                weekday = BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.week_7);
                break;
            default:
                break;
        }
        return weekday;
    }

    /**
     * Today's date as year, month and day separated by " / ". Month and day pass through
     * TimeUtils.pad2, and the year is printed as the plain number.
     */
    public static String getTodayDate() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1; // 0-based month
        int day = now.get(Calendar.DATE);
        return year + " / " + TimeUtils.pad2(month) + " / " + TimeUtils.pad2(day);
    }

}
