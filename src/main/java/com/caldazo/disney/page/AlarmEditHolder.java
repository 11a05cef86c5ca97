/*
 * Backs the alarm editor screen: bind copies one AlarmInfo into the clock picker, weekday and once
 * boxes, snooze options, vibrate box, volume bar, ringtone, label, tag and close-method rows. A
 * single click listener then writes each change straight into that same AlarmInfo, and it also
 * serves the buttons of three lazily built dialogs. save copies the picked time in, hands the
 * alarm to the alarm controller and finishes the hosting activity. bind registers the page on the
 * EventBus and onRecycle unregisters it, so tag-update events can refresh the tag icon in between.
 */
package com.caldazo.disney.page;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.view.ClockPicker;
import com.caldazo.disney.view.CloseMethodDialog;
import com.caldazo.disney.view.RingtonePickerDialog;
import com.caldazo.walkr.view.InputDialog;

import de.greenrobot.event.EventBus;

public class AlarmEditHolder extends BaseModelPage {

    /**
     * The three dialogs are built on first use and then reused, and all of them report their
     * button clicks to clickListener.
     */
    private RingtonePickerDialog ringtoneDialog;
    private InputDialog labelDialog;
    private CloseMethodDialog closeDialog;

    /**
     * Payload of the bound item, edited in place by every listener below. save passes this same
     * object to the controller.
     */
    private BaymaxModel.AlarmInfo alarm;
    /**
     * Holds the chosen hour and minute until save copies them into alarm.
     */
    private ClockPicker clockPicker;

    /**
     * One listener serves the page's own views and the buttons of all three dialogs, so each
     * branch keys only on the view id. Those ids must therefore differ across the page and the
     * dialog layouts.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == AppResources.Id.button_ok) {
                save();
            } else if (id == AppResources.Id.button_cancel) {
                cancel();
            } else if (id == AppResources.Id.label_value) {
                showLabelDialog();
            } else if (id == AppResources.Id.select_ringtong || id == AppResources.Id.ringtone_container) {
                showRingtoneDialog();
            } else if (id == AppResources.Id.close_container) {
                showCloseDialog();
            } else if (id == AppResources.Id.check_1) {
                // The box has already toggled when onClick runs, so isChecked is the new state.
                // The flag, the week_1 highlight and the once state are brought in line with it.
                boolean checked = ((CheckBox) view).isChecked();
                alarm.monday = checked;
                finder.find(AppResources.Id.week_1).setBackgroundRes(alarm.monday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_2) {
                // Tuesday through Sunday repeat the Monday steps, pairing check_2..check_7 with
                // week_2..week_7.
                boolean checked = ((CheckBox) view).isChecked();
                alarm.tuesday = checked;
                finder.find(AppResources.Id.week_2).setBackgroundRes(alarm.tuesday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_3) {
                boolean checked = ((CheckBox) view).isChecked();
                alarm.wednesday = checked;
                finder.find(AppResources.Id.week_3).setBackgroundRes(alarm.wednesday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_4) {
                boolean checked = ((CheckBox) view).isChecked();
                alarm.thursday = checked;
                finder.find(AppResources.Id.week_4).setBackgroundRes(alarm.thursday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_5) {
                boolean checked = ((CheckBox) view).isChecked();
                alarm.friday = checked;
                finder.find(AppResources.Id.week_5).setBackgroundRes(alarm.friday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_6) {
                boolean checked = ((CheckBox) view).isChecked();
                alarm.saturday = checked;
                finder.find(AppResources.Id.week_6).setBackgroundRes(alarm.saturday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_7) {
                boolean checked = ((CheckBox) view).isChecked();
                alarm.sunday = checked;
                finder.find(AppResources.Id.week_7).setBackgroundRes(alarm.sunday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
                updateWeekOnce();
            } else if (id == AppResources.Id.check_once) {
                // selectOnce forces the once box back to checked even if this click just unchecked
                // it. once is cleared only through updateWeekOnce, when a weekday is
                // picked.
                selectOnce();
            } else if (id == AppResources.Id.check_vibrate) {
                // Only the model changes here, because the box itself already shows the new state.
                boolean checked = ((CheckBox) view).isChecked();
                alarm.vibrate = checked;
            } else if (id == AppResources.Id.radio_5_min) {
                // Intervals are in milliseconds: 1000 × 60 × 5 = 300000 for 5 minutes. The four
                // options are separate views, so choosing one clears the other three by hand.
                alarm.snoozeInterval = 1000 * 60 * 5;
                finder.find(AppResources.Id.radio_10_min).setChecked(false);
                finder.find(AppResources.Id.radio_15_min).setChecked(false);
                finder.find(AppResources.Id.radio_30_min).setChecked(false);
            } else if (id == AppResources.Id.radio_10_min) {
                alarm.snoozeInterval = 1000 * 60 * 10;
                finder.find(AppResources.Id.radio_5_min).setChecked(false);
                finder.find(AppResources.Id.radio_15_min).setChecked(false);
                finder.find(AppResources.Id.radio_30_min).setChecked(false);
            } else if (id == AppResources.Id.radio_15_min) {
                alarm.snoozeInterval = 1000 * 60 * 15;
                finder.find(AppResources.Id.radio_5_min).setChecked(false);
                finder.find(AppResources.Id.radio_10_min).setChecked(false);
                finder.find(AppResources.Id.radio_30_min).setChecked(false);
            } else if (id == AppResources.Id.radio_30_min) {
                alarm.snoozeInterval = 1000 * 60 * 30;
                finder.find(AppResources.Id.radio_5_min).setChecked(false);
                finder.find(AppResources.Id.radio_10_min).setChecked(false);
                finder.find(AppResources.Id.radio_15_min).setChecked(false);
            } else if (id == AppResources.Id.input_button_negative) {
                // Closing the label dialog this way leaves alarm.label unchanged.
                labelDialog.dismiss();
            } else if (id == AppResources.Id.input_button_positive) {
                // The entered text is taken as is, even if it is empty, and shown on the label row
                // at once.
                String label = labelDialog.getInputText();
                alarm.label = label;
                finder.find(AppResources.Id.label_value).setText(label);
                labelDialog.dismiss();
            } else if (id == AppResources.Id.ringtone_picker_ok) {
                // The selected ringtone replaces the alarm's one, and its title is what the
                // ringtone row shows.
                alarm.ringtone = ringtoneDialog.getSelectedRingtone();
                finder.find(AppResources.Id.ringntone_value).setText(alarm.ringtone.ringtoneTitle);
                ringtoneDialog.dismiss();
            } else if (id == AppResources.Id.ringtone_picker_cancel) {
                ringtoneDialog.dismiss();
            } else if (id == AppResources.Id.method_ok) {
                // Re-renders the close row from alarm.closeMethod. The close dialog was built with
                // this same alarm object.
                updateCloseMethod();
            }
        }
    };

    /**
     * Only the time is read here. Every other field was already written into alarm as the user
     * clicked.
     */
    private void save() {
        alarm.hour = clockPicker.getH();
        alarm.minute = clockPicker.getM();
        // A stamp > 0 marks an alarm that was saved before. A new one gets the current time as its
        // stamp, which later identifies it for deleteAlarm and tag events.
        if (alarm.stamp > 0) {
            BaymaxApplication.getInstance().getAlarmController().updateAlarm(alarm);
        } else {
            alarm.stamp = System.currentTimeMillis();
            BaymaxApplication.getInstance().getAlarmController().addAlarm(alarm);
        }

        ((Activity)itemView.getContext()).finish();
    }

    /**
     * Finishes without passing the alarm to the controller, although fields already changed in
     * place on alarm keep their values.
     */
    private void cancel() {
        ((Activity)itemView.getContext()).finish();
    }

    private void showLabelDialog() {
        // The label dialog is built once, but its input text is reset from alarm.label on every
        // show. A dismissed edit therefore does not reappear.
        if (labelDialog == null) {
            labelDialog = new InputDialog(itemView.getContext(), AppResources.Layout.dialog_label);
            labelDialog.setButtonListener(clickListener);
            labelDialog.setTitle(AppResources.StringResources.alarm_label);
        }
        labelDialog.setInputText(alarm.label);
        labelDialog.show();
    }

    private void showRingtoneDialog() {
        // The ringtone the dialog is constructed with is the one alarm held at the first open.
        // Later opens reuse the same dialog without passing it again.
        if (ringtoneDialog == null) {
            ringtoneDialog = new RingtonePickerDialog(itemView.getContext(), alarm.ringtone);
            ringtoneDialog.setButtonListener(clickListener);
        }
        ringtoneDialog.show();
    }

    private void showCloseDialog() {
        // Built once around this page's alarm object and shown again on later clicks.
        if (closeDialog == null) {
            closeDialog = new CloseMethodDialog(itemView.getContext(), alarm);
            closeDialog.setButtonListener(clickListener);
        }
        closeDialog.show();
    }

    /**
     * Matches the stored int against the enum ordinals. A value matching none leaves the icon and
     * text as they were. Called from bind for the first render and again after method_ok.
     */
    private void updateCloseMethod() {
        if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT.ordinal()) {
            finder.find(AppResources.Id.close_icon).setImageRes(AppResources.Drawable.icon_alarm_default);
            finder.find(AppResources.Id.close_value).setTextRes(AppResources.StringResources.alarm_close_method_default);
        } else if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_CALC.ordinal()) {
            finder.find(AppResources.Id.close_icon).setImageRes(AppResources.Drawable.icon_calcuate);
            finder.find(AppResources.Id.close_value).setTextRes(AppResources.StringResources.alarm_close_method_calc);
        } else if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_SHAKE.ordinal()) {
            finder.find(AppResources.Id.close_icon).setImageRes(AppResources.Drawable.icon_shake);
            finder.find(AppResources.Id.close_value).setTextRes(AppResources.StringResources.alarm_close_method_shake);
        } else if (alarm.closeMethod == BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal()) {
            finder.find(AppResources.Id.close_icon).setImageRes(AppResources.Drawable.icon_qrcode);
            finder.find(AppResources.Id.close_value).setTextRes(AppResources.StringResources.alarm_close_method_qrcode);
        }
    }

    /**
     * With no weekday set, the alarm is treated as once: once becomes true and the once
     * marker is highlighted. Any weekday set clears it. Only the week_once background changes
     * here, not the check_once box.
     */
    private void updateWeekOnce() {
        if (!alarm.monday && !alarm.tuesday && !alarm.wednesday && !alarm.thursday
                && !alarm.friday && !alarm.saturday && !alarm.sunday) {
            alarm.once = true;
            finder.find(AppResources.Id.week_once).setBackgroundRes(AppResources.Drawable.rect_bg_check);
        } else {
            alarm.once = false;
            finder.find(AppResources.Id.week_once).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        }
    }

    /**
     * Sets once and clears all seven weekday flags, and updates the boxes and highlights to match,
     * so the model and the views agree afterwards.
     */
    private void selectOnce() {
        alarm.once = true;
        alarm.monday = false;
        alarm.tuesday = false;
        alarm.wednesday = false;
        alarm.thursday = false;
        alarm.friday = false;
        alarm.saturday = false;
        alarm.sunday = false;
        finder.find(AppResources.Id.check_once).setChecked(true);
        finder.find(AppResources.Id.check_1).setChecked(false);
        finder.find(AppResources.Id.check_2).setChecked(false);
        finder.find(AppResources.Id.check_3).setChecked(false);
        finder.find(AppResources.Id.check_4).setChecked(false);
        finder.find(AppResources.Id.check_5).setChecked(false);
        finder.find(AppResources.Id.check_6).setChecked(false);
        finder.find(AppResources.Id.check_7).setChecked(false);
        finder.find(AppResources.Id.week_once).setBackgroundRes(AppResources.Drawable.rect_bg_check);
        finder.find(AppResources.Id.week_1).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_2).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_3).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_4).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_5).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_6).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_7).setBackgroundRes(AppResources.Drawable.rect_bg_uncheck);
    }

    @Override
    protected void onRecycle() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void bind(BaymaxModel item) {
        // The cast assumes the bound item's payload is an AlarmInfo.
        alarm = (BaymaxModel.AlarmInfo) item.payload;

        clockPicker = (ClockPicker) finder.find(AppResources.Id.clock_picker_container).getView();
        clockPicker.setH(alarm.hour);
        clockPicker.setM(alarm.minute);

        // Each box is set from the stored flag before its listener is attached.
        finder.find(AppResources.Id.check_1).setChecked(alarm.monday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_2).setChecked(alarm.tuesday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_3).setChecked(alarm.wednesday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_4).setChecked(alarm.thursday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_5).setChecked(alarm.friday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_6).setChecked(alarm.saturday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_7).setChecked(alarm.sunday).setClickListener(clickListener);
        finder.find(AppResources.Id.check_once).setChecked(alarm.once).setClickListener(clickListener);

        // The highlights mirror the stored flags. week_once follows alarm.once as stored and is
        // not recomputed from the weekdays.
        finder.find(AppResources.Id.week_1).setBackgroundRes(alarm.monday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_2).setBackgroundRes(alarm.tuesday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_3).setBackgroundRes(alarm.wednesday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_4).setBackgroundRes(alarm.thursday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_5).setBackgroundRes(alarm.friday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_6).setBackgroundRes(alarm.saturday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_7).setBackgroundRes(alarm.sunday ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);
        finder.find(AppResources.Id.week_once).setBackgroundRes(alarm.once ? AppResources.Drawable.rect_bg_check : AppResources.Drawable.rect_bg_uncheck);

        // Only an exact millisecond match checks a radio, so an interval other than 5, 10, 15 or
        // 30 minutes leaves all four unchecked.
        finder.find(AppResources.Id.radio_5_min).setChecked(alarm.snoozeInterval == 1000 * 60 * 5).setClickListener(clickListener);
        finder.find(AppResources.Id.radio_10_min).setChecked(alarm.snoozeInterval == 1000 * 60 * 10).setClickListener(clickListener);
        finder.find(AppResources.Id.radio_15_min).setChecked(alarm.snoozeInterval == 1000 * 60 * 15).setClickListener(clickListener);
        finder.find(AppResources.Id.radio_30_min).setChecked(alarm.snoozeInterval == 1000 * 60 * 30).setClickListener(clickListener);

        finder.find(AppResources.Id.check_vibrate).setChecked(alarm.vibrate).setClickListener(clickListener);

        finder.find(AppResources.Id.tag_value).setImageRes(AlarmHelper.getTagIconRes(alarm.tag));

        SeekBar seekBar = (SeekBar) finder.find(AppResources.Id.volume_seekbar).getView();
        // The listener is attached before setProgress, so the initial progress also passes through
        // onProgressChanged and is written back to alarm.maxVolume.
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        seekBar.setProgress(alarm.maxVolume);

        finder.find(AppResources.Id.ringntone_value).setText(alarm.ringtone.ringtoneTitle);

        finder.find(AppResources.Id.label_value).setText(alarm.label);

        // These rows open the close-method, label and ringtone dialogs. OK and cancel lead to save
        // and cancel.
        finder.find(AppResources.Id.close_container).setClickListener(clickListener);
        finder.find(AppResources.Id.label_value).setClickListener(clickListener);
        finder.find(AppResources.Id.select_ringtong).setClickListener(clickListener);
        finder.find(AppResources.Id.ringtone_container).setClickListener(clickListener);
        finder.find(AppResources.Id.button_ok).setClickListener(clickListener);
        finder.find(AppResources.Id.button_cancel).setClickListener(clickListener);

        // Draws the close-method row for the alarm as loaded.
        updateCloseMethod();

        // Registered last, after alarm is assigned, because onEventMainThread reads alarm.stamp.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread. Only ALARM_TAG_UPDATE events whose data equals this alarm's stamp
     * refresh the tag icon, and for that event type the data must be a Long or the cast throws.
     * The icon comes from this page's alarm.tag, so it changes only if that object's
     * tag changed.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        if (event.type == EventBusHelper.Type.ALARM_TAG_UPDATE && (Long) event.data == alarm.stamp) {
            finder.find(AppResources.Id.tag_value).setImageRes(AlarmHelper.getTagIconRes(alarm.tag));
        }
    }

    /**
     * Every progress change, including the one caused by setProgress in bind, is stored in
     * alarm.maxVolume. When the finger lifts, the controller plays a preview with that volume, the
     * argument 2000 and the current ringtone's uri.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            alarm.maxVolume = i;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            BaymaxApplication.getInstance().getAlarmController().playRingtone(alarm.maxVolume, 2000, alarm.ringtone.ringtoneUri);
        }
    };

}
