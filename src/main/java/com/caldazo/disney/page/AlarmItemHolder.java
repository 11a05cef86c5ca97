/*
 * Shows one saved alarm as a list card with a clock face, a time and AM/PM text, a label, an
 * enable switch, tag and close-method icons, and markers for the repeat days or once. The switch
 * hands the changed alarm to the alarm controller. The remove button asks in a reused dialog and
 * then deletes by stamp. The edit button opens AddAlarmActivity with a bundle built from the
 * alarm. bind registers on the EventBus and onRecycle unregisters, so tag-update events for this
 * alarm refresh its tag icon.
 */
package com.caldazo.disney.page;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.activity.AddAlarmActivity;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.AppUiHelper;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.util.CompatTransform;
import com.caldazo.walkr.view.CustomDialog;

import de.greenrobot.event.EventBus;

public class AlarmItemHolder extends BaseModelPage {

    private CustomDialog deleteDialog;

    private BaymaxModel.AlarmInfo alarm;

    /**
     * This listener serves both the card buttons and the delete dialog's buttons, told apart by
     * view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.Id.button_remove) {
                showDeleteDialog();
            } else if (id == AppResources.Id.button_edit) {
                openEditor();
            } else if (id == AppResources.Id.button_switch) {
                // The switch has already toggled when this runs, so isChecked gives the new
                // enabled state.
                boolean enable = ((CheckBox) view).isChecked();
                setEnabled(enable);
            } else if (id == AppResources.Id.alert_button_positive) {
                // The dialog is dismissed before the controller deletes the alarm, which is
                // identified only by its stamp.
                deleteDialog.dismiss();
                BaymaxApplication.getInstance().getAlarmController().deleteAlarm(alarm.stamp);
            } else if (id == AppResources.Id.alert_button_negative) {
                deleteDialog.dismiss();
            }
        }
    };

    private void setEnabled(boolean enable) {
        // Changes the shared AlarmInfo in place, then passes the whole object to updateAlarm.
        alarm.enabled = enable;
        BaymaxApplication.getInstance().getAlarmController().updateAlarm(alarm);
    }

    private void showDeleteDialog() {
        if (deleteDialog == null) {
            deleteDialog = new CustomDialog(itemView.getContext(), AppResources.Layout.dialog_alert, false);
            deleteDialog.setButtonListener(clickListener);
            deleteDialog.setMessage(AppResources.StringResources.alarm_delete_alert);
        }
        deleteDialog.show();
    }

    private void openEditor() {
        Intent intent = new Intent(itemView.getContext(), AddAlarmActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets the activity start from the item view's context even when
        // that context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The editor receives the alarm as a bundle under the key fragment_args.
        intent.putExtra("fragment_args", AppUiHelper.buildAlarmBundle(alarm));
        itemView.getContext().startActivity(intent);
    }

    @Override
    protected void onRecycle() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(BaymaxModel item) {
        // The cast assumes the bound item's payload is an AlarmInfo.
        alarm = (BaymaxModel.AlarmInfo) item.payload;

        // The minute hand turns 6 degrees per minute: 15 gives 90°.
        float rotateM = 6 * alarm.minute;
        CompatTransform.setRotation((ImageView) finder.find(AppResources.Id.clock_minute).getView(), rotateM);

        // The hour hand turns 30 degrees per hour plus half a degree per minute: 3:30 gives
        // 90 + 15 = 105°.
        float rotateH = alarm.hour * 30 + ((float) 30 * alarm.minute) / 60;
        CompatTransform.setRotation((ImageView) finder.find(AppResources.Id.clock_hour).getView(), rotateH);

        boolean is24 = BaymaxApplication.getInstance().getPrefs().is24HourFormat();
        ((TextView) finder.find(AppResources.Id.alarm_time).getView()).setText(TimeUtils.formatClock(alarm.hour, alarm.minute, is24));

        finder.find(AppResources.Id.am_pm).setText(TimeUtils.getAmPmLabel(itemView.getContext(), alarm.hour));
        // In 24-hour mode the AM/PM text is set but hidden.
        finder.find(AppResources.Id.am_pm).setVisibility(is24 ? View.GONE : View.VISIBLE);

        ((TextView) finder.find(AppResources.Id.alarm_label).getView()).setText(alarm.label);
        ((CheckBox) finder.find(AppResources.Id.button_switch).getView()).setChecked(alarm.enabled);

        finder.find(AppResources.Id.tag_value).setImageRes(AlarmHelper.getTagIconRes(alarm.tag));
        finder.find(AppResources.Id.close_icon).setImageRes(AlarmHelper.getCloseMethodIconRes(alarm.closeMethod));

        // Only the weekdays that are set are shown, week_1 Monday through week_7 Sunday.
        finder.find(AppResources.Id.week_1).setVisibility(alarm.monday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_2).setVisibility(alarm.tuesday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_3).setVisibility(alarm.wednesday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_4).setVisibility(alarm.thursday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_5).setVisibility(alarm.friday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_6).setVisibility(alarm.saturday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_7).setVisibility(alarm.sunday ? View.VISIBLE : View.GONE);
        finder.find(AppResources.Id.week_once).setVisibility(alarm.once ? View.VISIBLE : View.GONE);

        finder.find(AppResources.Id.button_edit).setClickListener(clickListener);
        finder.find(AppResources.Id.button_remove).setClickListener(clickListener);
        finder.find(AppResources.Id.button_switch).setClickListener(clickListener);

        // Registered after alarm is assigned, because the event handler compares against
        // alarm.stamp.
        EventBus.getDefault().register(this);
    }

    /**
     * Uses the same filter as the editor: only a tag update carrying this alarm's stamp redraws
     * the icon from alarm.tag.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.ALARM_TAG_UPDATE && (Long) event.data == alarm.stamp) {
            finder.find(AppResources.Id.tag_value).setImageRes(AlarmHelper.getTagIconRes(alarm.tag));
        }
    }

}
