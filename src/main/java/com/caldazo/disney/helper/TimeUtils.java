/*
 * Converts between 12- and 24-hour clock values and formats millisecond durations as padded clock
 * text or localized phrases. Most formatters split a value into units by repeated division and
 * subtraction using the constants below, then pad each part with pad2. Several methods add 500
 * before dividing, which rounds to the nearest second instead of truncating.
 */
package com.caldazo.disney.helper;

import android.content.Context;

import com.caldazo.disney.BaymaxApplication;

public class TimeUtils {

    /**
     * Unit sizes in milliseconds, with DAY_MILLIS equal to 86,400,000. Because they are longs,
     * products such as hour * HOUR_MILLIS do not overflow int.
     */
    public static long SECOND_MILLIS = 1000;
    public static long MINUTE_MILLIS = 60 * SECOND_MILLIS;
    public static long HOUR_MILLIS = 60 * MINUTE_MILLIS;
    public static long DAY_MILLIS = 24 * HOUR_MILLIS;

    /**
     * Expects 0 to 23. Both 0 and 12 map to 12, 13 to 23 drop by 12 (13 gives 1), and 1 to 11 pass
     * through.
     */
    public static int to12Hour(int hour) {
        if (hour == 0 || hour == 12) {
            return 12;
        }
        if (hour > 12) {
            return hour - 12;
        }
        return hour;
    }

    /**
     * Reverses to12Hour for 1 to 12. AM 12 becomes 0, and PM adds 12 except to 12 itself, so 1 PM
     * gives 13 and 12 PM stays 12.
     */
    public static int to24Hour(int hour, boolean isAm) {
        if (isAm) {
            if (hour == 12) {
                return 0;
            }
        } else {
            if (hour != 12) {
                return hour + 12;
            }
        }
        return hour;
    }

    /**
     * Example: 1, 30, 15 gives 3,600,000 + 1,800,000 + 15,000 = 5,415,000.
     */
    public static long toMillis(int hour, int minute, int second) {
        return hour * HOUR_MILLIS + minute * MINUTE_MILLIS + second * SECOND_MILLIS;
    }

    /**
     * Example: hour 13 and minute 5 give 13:05 in 24-hour mode and 01:05 otherwise.
     */
    public static String formatClock(int hour, int minute, boolean is24Hour) {
        // When is24Hour is true, the hour is shown unchanged; otherwise it is converted to the
        // 12-hour range first.
        return pad2(is24Hour ? hour : to12Hour(hour)) + ":" + pad2(minute);
    }

    /**
     * The input counts hundredths of a second and is multiplied by 10 to get milliseconds.
     * Example: 12345 becomes 123450 ms, which splits into 2 minutes, 3 seconds and 45 hundredths,
     * giving 02:03.45. Minutes are not capped at 59.
     */
    public static String formatHundredths(long time) {
        int min = (int) (time * 10 / MINUTE_MILLIS);
        int sec = (int) ((time * 10 - min * MINUTE_MILLIS) / SECOND_MILLIS);
        int hundredths = (int) ((time * 10 - min * MINUTE_MILLIS - sec * SECOND_MILLIS) / 10);
        StringBuilder timerTime = new StringBuilder();
        timerTime.append(pad2(min)).append(":")
                .append(pad2(sec)).append(".")
                .append(pad2(hundredths));
        return timerTime.toString();
    }

    public static String getAmPmLabel(Context context, int hour) {
        if (hour >= 12) {
            return context.getResources().getString(com.caldazo.disney.AppResources.StringResources.pm);
        } else {
            return context.getResources().getString(com.caldazo.disney.AppResources.StringResources.am);
        }
    }

    /**
     * Only values below 10 get a leading zero: 7 gives 07, while 123 stays 123.
     */
    public static String pad2(int value) {
        if (value < 10) {
            return "0" + value;
        }
        return value + "";
    }

    /**
     * Adding 500 rounds to the nearest second. For example, 3,661,600 ms becomes 3,662,100, which
     * splits into 1 hour, 1 minute and 2 seconds, giving 01:01:02. Hours are not wrapped at 24.
     */
    public static String formatHms(long time) {
        time += 500;
        int hour = (int) (time / HOUR_MILLIS);
        int min = (int) ((time - hour * HOUR_MILLIS) / MINUTE_MILLIS);
        int sec = (int)  ((time - hour * HOUR_MILLIS - min * MINUTE_MILLIS) / SECOND_MILLIS);
        StringBuilder stopTime = new StringBuilder();
        stopTime.append(pad2(hour)).append(":")
                .append(pad2(min)).append(":")
                .append(pad2(sec));
        return stopTime.toString();
    }

    /**
     * Adding 59,000 rounds up any remainder of at least one second: 90,000 ms gives 2 minutes,
     * while 60,900 gives 1. Units with a count of zero are skipped, and each nonzero unit takes
     * its singular or plural resource. Any duration under 1000 ms yields an empty string.
     */
    public static String formatDuration(long duration) {
        Context context = BaymaxApplication.getInstance().getApplicationContext();
        // Round up to the next whole minute
        duration += MINUTE_MILLIS - SECOND_MILLIS;
        int days = (int) (duration / DAY_MILLIS);
        int hours = (int) ((duration - days* DAY_MILLIS) / HOUR_MILLIS);
        int minutes = (int) ((duration - days* DAY_MILLIS - hours *  HOUR_MILLIS) / MINUTE_MILLIS);
        StringBuilder buffer = new StringBuilder();
        if (days == 1) {
            buffer.append(days).append(context.getResources().getString(com.caldazo.disney.AppResources.StringResources.toast_day));
        } else if (days > 1) {
            buffer.append(days).append(context.getResources().getString(com.caldazo.disney.AppResources.StringResources.toast_days));
        }
        if (hours == 1) {
            buffer.append(hours).append(context.getResources().getString(com.caldazo.disney.AppResources.StringResources.toast_hour));
        } else if (hours > 1) {
            buffer.append(hours).append(context.getResources().getString(com.caldazo.disney.AppResources.StringResources.toast_hours));
        }
        if (minutes == 1) {
            buffer.append(minutes).append(context.getResources().getString(com.caldazo.disney.AppResources.StringResources.toast_minute));
        } else if (minutes > 1) {
            buffer.append(minutes).append(context.getResources().getString(com.caldazo.disney.AppResources.StringResources.toast_minutes));
        }
        return buffer.toString();
    }

    /**
     * Rounds to the nearest second the same way as formatHms, so toHours, toMinutesPart and
     * toSecondsPart agree with its output. For example, 3,599,600 ms gives 1, 0 and 0, matching
     * 01:00:00.
     */
    public static int toHours(long duration) {
        duration += 500;
        return (int) (duration / HOUR_MILLIS);
    }

    /**
     * Minutes left after whole hours, with the same 500 ms rounding.
     */
    public static int toMinutesPart(long duration) {
        duration += 500;
        int hour = (int) (duration / HOUR_MILLIS);
        return (int) ((duration - hour * HOUR_MILLIS) / MINUTE_MILLIS);
    }

    /**
     * Seconds left after whole hours and minutes, with the same 500 ms rounding.
     */
    public static int toSecondsPart(long duration) {
        duration += 500;
        int hour = (int) (duration / HOUR_MILLIS);
        int min = (int) (((duration - hour * HOUR_MILLIS) / MINUTE_MILLIS));
        return (int) ((duration - hour * HOUR_MILLIS - min * MINUTE_MILLIS) / SECOND_MILLIS);
    }

}
