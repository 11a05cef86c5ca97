/*
 * Static UI helpers shared by activities: packing an alarm into a Bundle, choosing the day or
 * night theme, showing custom toasts, and showing the upgrade and rating prompts. Each helper gets
 * its context or preferences from the BaymaxApplication singleton. The two prompt methods keep a
 * call counter in PrefsStore. They show their dialog only once the counter reaches a threshold and
 * reset it when they do. A "never" choice switches the prompt off for good through a stored flag.
 */
package com.caldazo.disney.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldazo.util.StoreLinks;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.prefs.PrefsStore;
import com.caldazo.walkr.util.StatusBarUtil;
import com.caldazo.walkr.view.CustomDialog;
import com.caldazo.walkr.view.CustomToast;

import java.util.Calendar;

public class AppUiHelper {

    /**
     * The bundle keys differ from the database column names; for example, thursday is stored under
     * alarm_thu here and under alarm_the in the alarm table. A null alarm yields defaults for a
     * new alarm instead of copied fields.
     */
    public static Bundle buildAlarmBundle(BaymaxModel.AlarmInfo alarmInfo) {
        Bundle bundle = new Bundle();
        if (alarmInfo == null) {
            Context context = BaymaxApplication.getInstance().getApplicationContext();
            BaymaxModel.RingtoneInfo info = AlarmHelper.getDefaultRingtone(context);
            Calendar calendar = Calendar.getInstance();
            int h = calendar.get(Calendar.HOUR_OF_DAY);
            int m = calendar.get(Calendar.MINUTE);
            // A new alarm gets stamp 0 and the current hour and minute. It also gets a snooze of
            // 300000 (5 * TimeUtils.MINUTE_MILLIS), volume 50, every weekday on with once off,
            // vibration on, the alarm_clock string as label and AlarmHelper's default ringtone.
            bundle.putLong("alarm_stamp", 0);
            bundle.putLong("alarm_sleep", 300000);
            bundle.putInt("alarm_h", h);
            bundle.putInt("alarm_m", m);
            bundle.putInt("alarm_volume", 50);
            bundle.putInt("alarm_tag", BaymaxModel.AlarmTag.LIFE_ALARM.ordinal());
            bundle.putInt("alarm_method", BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT.ordinal());
            bundle.putBoolean("alarm_open", true);
            bundle.putBoolean("alarm_sun", true);
            bundle.putBoolean("alarm_mon", true);
            bundle.putBoolean("alarm_tue", true);
            bundle.putBoolean("alarm_wed", true);
            bundle.putBoolean("alarm_thu", true);
            bundle.putBoolean("alarm_fri", true);
            bundle.putBoolean("alarm_sat", true);
            bundle.putBoolean("alarm_once", false);
            bundle.putBoolean("alarm_vibrate", true);
            bundle.putString("alarm_label", context.getString
                    (com.caldazo.disney.AppResources.StringResources.alarm_clock));
            bundle.putString("alarm_ringtone_title", info.ringtoneTitle);
            // Unlike the other branch, this one puts no alarm_method_value entry, so a reader of
            // the bundle finds that key absent for a new alarm.
            bundle.putString("alarm_ringtone_uri", info.ringtoneUri.toString());
        } else {
            // Each field goes under a fixed key, such as hour under alarm_h and sunday under
            // alarm_sun. Whatever reads this bundle back must use the same pairing.
            bundle.putLong("alarm_stamp", alarmInfo.stamp);
            bundle.putLong("alarm_sleep", alarmInfo.snoozeInterval);
            bundle.putInt("alarm_h", alarmInfo.hour);
            bundle.putInt("alarm_m", alarmInfo.minute);
            bundle.putInt("alarm_volume", alarmInfo.maxVolume);
            bundle.putInt("alarm_tag", alarmInfo.tag);
            bundle.putInt("alarm_method", alarmInfo.closeMethod);
            bundle.putBoolean("alarm_open", alarmInfo.enabled);
            bundle.putBoolean("alarm_sun", alarmInfo.sunday);
            bundle.putBoolean("alarm_mon", alarmInfo.monday);
            bundle.putBoolean("alarm_tue", alarmInfo.tuesday);
            bundle.putBoolean("alarm_wed", alarmInfo.wednesday);
            bundle.putBoolean("alarm_thu", alarmInfo.thursday);
            bundle.putBoolean("alarm_fri", alarmInfo.friday);
            bundle.putBoolean("alarm_sat", alarmInfo.saturday);
            bundle.putBoolean("alarm_once", alarmInfo.once);
            bundle.putBoolean("alarm_vibrate", alarmInfo.vibrate);
            bundle.putString("alarm_label", alarmInfo.label);
            bundle.putString("alarm_ringtone_title", alarmInfo.ringtone.ringtoneTitle);
            bundle.putString("alarm_ringtone_uri", alarmInfo.ringtone.ringtoneUri.toString());
            bundle.putString("alarm_method_value", alarmInfo.methodValue);
        }
        return bundle;
    }

    /**
     * setTheme affects only views inflated after it, so this has to run before the activity
     * inflates its layout. On API level 19 and above the status bar is also made translucent.
     */
    public static void applyThemeAndFlags(Activity activity) {
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        activity.setTheme(isDayTheme() ? com.caldazo.disney.AppResources.StyleRes.Baymax_Theme_Day :
                com.caldazo.disney.AppResources.StyleRes.Baymax_Theme_Night);
    }

    /**
     * Fills the toast_warning layout with the message and shows it through CustomToast with the
     * same 5000 argument as showAlarmToast. It uses the application context, so no activity is
     * needed.
     */
    public static void showToast(String messageToUser) {
        Context context = BaymaxApplication.getInstance().getApplicationContext();
        View toastView = StatusBarUtil.inflateView(context, com.caldazo.disney.AppResources.Layout.toast_warning);
        ((TextView) toastView.findViewById(com.caldazo.disney.AppResources.Id.toast_content)).setText(messageToUser);
        CustomToast.show(context, toastView, 5000);
    }

    /**
     * THEME_DAY and any unrecognised value give the day theme, and THEME_NIGHT gives night.
     * THEME_AUTO decides by the current hour: 6 through 17 is day, so 05:59 and 18:00 both give
     * night.
     */
    public static boolean isDayTheme() {
        switch (BaymaxApplication.getInstance().getPrefs().getTheme()) {
            case "THEME_DAY":
            default:
                return true;
            case "THEME_NIGHT":
                return false;
            case "THEME_AUTO":
                int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                if (hour >= 6 && hour < 18) {
                    return true;
                } else {
                    return false;
                }
        }
    }

    /**
     * Shows the dialog on every fifth call while KEY_UPGRADE_ENABLE is true. Starting from 0,
     * calls one to four store counts 1 to 4, and the fifth call sees 4, resets the count to 0 and
     * shows the dialog.
     */
    public static void showUpgradeDialog(Activity activity) {
        PrefsStore data = BaymaxApplication.getInstance().getPrefs();
        if (data.getBoolean("KEY_UPGRADE_ENABLE", true)) {
            int upgradeCount = data.getInt("KEY_UPGRADE_COUNTS", 0);
            if (upgradeCount >= 4) {
                // The count is reset before the dialog appears, so the cycle restarts whichever
                // button is pressed.
                data.setInt("KEY_UPGRADE_COUNTS", 0);
                final CustomDialog dialog = new CustomDialog(activity, com.caldazo.disney.AppResources.Layout.dialog_upgrade);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The positive button opens the store page of a fixed package name rather
                        // than this app's own, and it leaves the prompt enabled. The never button
                        // disables the prompt for good. Every click closes the dialog.
                        int id = v.getId();
                        if (id == com.caldazo.disney.AppResources.Id.alert_button_positive) {
                            StoreLinks.openAppPage(activity, "com.caldazo.baymax");
                        } else if (id == com.caldazo.disney.AppResources.Id.alert_button_never) {
                            data.setBoolean("KEY_UPGRADE_ENABLE", false);
                        }
                        dialog.dismiss();
                    }
                };
                dialog.setMessage(com.caldazo.disney.AppResources.StringResources.content_upgrade);
                dialog.setButtonListener(listener);
                dialog.show();
            } else {
                data.setInt("KEY_UPGRADE_COUNTS", ++upgradeCount);
            }
        }
    }

    /**
     * Shows nothing for a disabled alarm. An empty countdown text switches the toast to its off
     * container; any other text shows the on container with that text. INVISIBLE keeps the hidden
     * container's space in the layout.
     */
    public static void showAlarmToast(BaymaxModel.AlarmInfo info) {
        if (info.enabled) {
            Context context = BaymaxApplication.getInstance().getApplicationContext();
            View toastView = StatusBarUtil.inflateView(context, com.caldazo.disney.AppResources.Layout.toast_alarm_time);
            String summary = AlarmHelper.getCountdownText(info);
            if (summary.isEmpty()) {
                toastView.findViewById(com.caldazo.disney.AppResources.Id.alarm_on_container).setVisibility(View.INVISIBLE);
                toastView.findViewById(com.caldazo.disney.AppResources.Id.alarm_off_container).setVisibility(View.VISIBLE);
            } else {
                toastView.findViewById(com.caldazo.disney.AppResources.Id.alarm_on_container).setVisibility(View.VISIBLE);
                toastView.findViewById(com.caldazo.disney.AppResources.Id.alarm_off_container).setVisibility(View.INVISIBLE);
                ((TextView) toastView.findViewById(com.caldazo.disney.AppResources.Id.toast_text)).setText(summary);
            }
            CustomToast.show(context, toastView, 5000);
        }
    }

    /**
     * Uses the same counter scheme as showUpgradeDialog with a threshold of 2, so the dialog
     * appears on the third call from a count of 0 and on every third call after that.
     */
    public static void showRateDialog(Activity activity) {
        final PrefsStore data = BaymaxApplication.getInstance().getPrefs();
        if (data.getBoolean("KEY_RATE_ENABLE", true)) {
            int rateCount = data.getInt("KEY_RATE_COUNTS", 0);
            if (rateCount >= 2) {
                data.setInt("KEY_RATE_COUNTS", 0);
                final CustomDialog dialog = new CustomDialog(activity, com.caldazo.disney.AppResources.Layout.dialog_rate);
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        // Opens this app's own store page and then disables the prompt, so both
                        // the positive and never buttons stop it for good. Any other button only
                        // dismisses it until the next cycle.
                        if (id == com.caldazo.disney.AppResources.Id.alert_button_positive) {
                            StoreLinks.openAppPage(activity, activity.getPackageName());
                            data.setBoolean("KEY_RATE_ENABLE", false);
                        } else if (id == com.caldazo.disney.AppResources.Id.alert_button_never) {
                            data.setBoolean("KEY_RATE_ENABLE", false);
                        }
                        dialog.dismiss();
                    }
                };
                dialog.setMessage(com.caldazo.disney.AppResources.StringResources.content_rate);
                dialog.setButtonListener(listener);
                dialog.show();
            } else {
                data.setInt("KEY_RATE_COUNTS", ++rateCount);
            }
        }
    }

}
