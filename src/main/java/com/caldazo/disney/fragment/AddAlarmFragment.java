/*
 * Shows the add/edit alarm screen. It rebuilds an AlarmInfo from the fragment's argument Bundle,
 * wraps it in an ADD_ALARM_CLOCK model, and binds that model to an AlarmEditHolder page and an
 * AlarmTagPage through one ViewHolder. After binding, a one-second animation fades in the
 * background and slides the content up into place. The alarm instance is shared state: the bound
 * model carries it, and getAlarm() hands out the same object.
 */
package com.caldazo.disney.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.page.AlarmEditHolder;
import com.caldazo.disney.page.AlarmTagPage;
import com.caldazo.walkr.holder.ViewHolder;
import com.caldazo.walkr.util.StatusBarUtil;
import com.nineoldandroids.animation.ValueAnimator;

public class AddAlarmFragment extends BaseFragment {
    /**
     * Filled only in onViewCreated, so it is null before that.
     */
    protected BaymaxModel.AlarmInfo alarm;
    protected View background;
    protected View contentContainer;

    /**
     * Copies each field from its fixed Bundle key into a fresh AlarmInfo and replaces any previous
     * one. A key absent from the Bundle gives the Bundle default of 0, false or null.
     */
    private void loadAlarmArguments() {
        Bundle bundle = getArguments();
        alarm = new BaymaxModel.AlarmInfo();
        alarm.stamp = bundle.getLong("alarm_stamp");
        alarm.snoozeInterval = bundle.getLong("alarm_sleep");
        alarm.hour = bundle.getInt("alarm_h");
        alarm.minute = bundle.getInt("alarm_m");
        alarm.maxVolume = bundle.getInt("alarm_volume");
        alarm.tag = bundle.getInt("alarm_tag");
        alarm.closeMethod = bundle.getInt("alarm_method");
        alarm.sunday = bundle.getBoolean("alarm_sun");
        alarm.monday = bundle.getBoolean("alarm_mon");
        alarm.tuesday = bundle.getBoolean("alarm_tue");
        alarm.wednesday = bundle.getBoolean("alarm_wed");
        alarm.thursday = bundle.getBoolean("alarm_thu");
        alarm.friday = bundle.getBoolean("alarm_fri");
        alarm.saturday = bundle.getBoolean("alarm_sat");
        alarm.once = bundle.getBoolean("alarm_once");
        alarm.enabled = bundle.getBoolean("alarm_open");
        alarm.label = bundle.getString("alarm_label");
        alarm.vibrate = bundle.getBoolean("alarm_vibrate");
        alarm.ringtone.ringtoneTitle = bundle.getString("alarm_ringtone_title");
        alarm.ringtone.ringtoneUri = Uri.parse(bundle.getString("alarm_ringtone_uri"));
        alarm.methodValue = bundle.getString("alarm_method_value");
    }

    private void runEnterAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percentage = (float) animation.getAnimatedValue();
                // fade in the background while the content slides up from below
                ViewCompat.setAlpha(background, percentage);
                // The offset shrinks from the full height to zero. With a height of 800 px,
                // progress 0 gives 800, 0.5 gives 400 and 1 gives 0, so the content ends at its
                // laid-out position.
                ViewCompat.setTranslationY(contentContainer, contentContainer.getHeight() * (1.0f - percentage));
            }
        });
        animator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StatusBarUtil.inflateView(container, AppResources.Layout.fragment_alarm_add);
    }

    /**
     * Returns the same instance that was set as the bound model's payload, so it reflects any
     * changes made to that object.
     */
    public BaymaxModel.AlarmInfo getAlarm() {
        return alarm;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before the model is built, because the payload is the alarm this call creates.
        loadAlarmArguments();
        contentContainer = view.findViewById(AppResources.Id.content_container);
        background = view.findViewById(AppResources.Id.background);
        BaymaxModel item = new BaymaxModel(BaymaxModel.ModelType.ADD_ALARM_CLOCK);
        item.payload = alarm;
        new ViewHolder((ViewGroup) view).addPage(new AlarmEditHolder()).addPage(new AlarmTagPage()).bind(item);
        runEnterAnimation();
    }
}
