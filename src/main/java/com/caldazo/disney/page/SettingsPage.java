/*
 * A settings list item whose controls all share one click listener that dispatches by view id.
 * Theme choices and the 24-hour switch write to PrefsStore and then restart the current activity
 * so it comes up under the new value. The notification switch writes its preference and refreshes
 * the alarm notification with the next stored alarm, without a restart. Other entries pop the back
 * stack or pass a package name to StoreLinks. bind caches the activity and prefs that the listener
 * uses, so it must run before any click.
 */
package com.caldazo.disney.page;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.prefs.PrefsStore;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.ClockWidgetHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.util.app.AppInfo;
import com.caldazo.util.StoreLinks;

public class SettingsPage extends BaseModelPage {
    /**
     * Taken from the application at bind time. It is the activity that gets restarted and that the
     * store links open from.
     */
    private FragmentActivity activity;
    private PrefsStore settings;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Leaves this settings fragment by popping the support fragment back stack.
            if (id == AppResources.Id.button_back) {
                activity.getSupportFragmentManager().popBackStack();
            } else if (id == AppResources.Id.day_image) {
                // This value must be one of the strings that bind compares against getTheme().
                // Otherwise none of the three theme marks is set after the restart.
                settings.setString("KEY_BAYMAX_THEME", "THEME_DAY");
                restartActivity();
            } else if (id == AppResources.Id.night_image) {
                settings.setString("KEY_BAYMAX_THEME", "THEME_NIGHT");
                restartActivity();
            } else if (id == AppResources.Id.auto_image) {
                settings.setString("KEY_BAYMAX_THEME", "THEME_AUTO");
                restartActivity();
            } else if (id == AppResources.Id.rate_us || id == AppResources.Id.rate_go) {
                StoreLinks.openAppPage(activity, activity.getPackageName());
            } else if (id == AppResources.Id.upgrade || id == AppResources.Id.upgrade_go) {
                // Unlike rate_us, this opens the store page for a fixed package name, not for this
                // app's package.
                StoreLinks.openAppPage(activity, "com.example.baymax");
            } else if (id == AppResources.Id.h24_switch) {
                // The view must be a CheckBox for this cast. isChecked() returns the state after
                // the tap has toggled it.
                settings.setBoolean("KEY_24_HOUR", ((CheckBox) v).isChecked());
                restartActivity();
            } else if (id == AppResources.Id.notify_switch) {
                settings.setBoolean("KEY_NOTIFY_ON", ((CheckBox) v).isChecked());
                // No restart here. The notification is refreshed straight away using the next
                // alarm found in the store.
                ClockWidgetHelper.updateAlarmNotification(AlarmHelper.findNextAlarmFromStore());
            } else if (id == AppResources.Id.more_apps || id == AppResources.Id.more_apps_go) {
                StoreLinks.openAppPage(activity);
            }
        }
    };

    /**
     * Starts a fresh instance of the same activity class and finishes the current one, so layouts
     * and themes are rebuilt from the saved preferences.
     */
    private void restartActivity() {
        Intent intent = new Intent(activity, activity.getClass());
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    protected void bind(BaymaxModel model) {
        activity = BaymaxApplication.getInstance().getCurrentActivity();
        settings = BaymaxApplication.getInstance().getPrefs();
        finder.find(AppResources.Id.button_back).setClickListener(clickListener);
        finder.find(AppResources.Id.day_image).setClickListener(clickListener);
        finder.find(AppResources.Id.night_image).setClickListener(clickListener);
        finder.find(AppResources.Id.auto_image).setClickListener(clickListener);
        // getTheme() must not return null, since equals is called on it. A value matching none of
        // the three constants leaves all three icons unmarked.
        String theme = settings.getTheme();
        finder.find(AppResources.Id.day_mark).setImageRes(theme.equals("THEME_DAY") ? AppResources.Drawable.icon_mark : AppResources.Drawable.icon_unmark);
        finder.find(AppResources.Id.night_mark).setImageRes(theme.equals("THEME_NIGHT") ? AppResources.Drawable.icon_mark : AppResources.Drawable.icon_unmark);
        finder.find(AppResources.Id.auto_mark).setImageRes(theme.equals("THEME_AUTO") ? AppResources.Drawable.icon_mark : AppResources.Drawable.icon_unmark);
        finder.find(AppResources.Id.about_version_code).setText(AppInfo.getVersion(activity));
        finder.find(AppResources.Id.upgrade).setClickListener(clickListener);
        finder.find(AppResources.Id.upgrade_go).setClickListener(clickListener);
        finder.find(AppResources.Id.rate_us).setClickListener(clickListener);
        finder.find(AppResources.Id.rate_go).setClickListener(clickListener);
        finder.find(AppResources.Id.more_apps).setClickListener(clickListener);
        finder.find(AppResources.Id.more_apps_go).setClickListener(clickListener);
        finder.find(AppResources.Id.h24_switch).setClickListener(clickListener);
        // Each switch's checked state comes from the prefs, so it matches what the listener last
        // saved.
        finder.find(AppResources.Id.h24_switch).setChecked(BaymaxApplication.getInstance().getPrefs().is24HourFormat());
        finder.find(AppResources.Id.notify_switch).setClickListener(clickListener);
        finder.find(AppResources.Id.notify_switch).setChecked(BaymaxApplication.getInstance().getPrefs().isNotifyOn());
    }
}
