/*
 * A list-item page that lets the user choose an icon tag for one alarm. bind takes the alarm from
 * the model payload and hooks the tag_value view to tagClickListener. That listener builds an icon
 * dialog on first use, with each icon view wired to iconClickListener. iconClickListener turns the
 * tapped view's id into a tag, writes it to the alarm, passes the alarm to the alarm controller,
 * posts ALARM_TAG_UPDATE with the alarm's stamp and closes the dialog. The calls must come in
 * order: bind first, then a tap on the tag view to create the dialog, then an icon tap.
 */
package com.caldazo.disney.page;

import android.view.View;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.view.CustomDialog;

import de.greenrobot.event.EventBus;

/***
 * 闹钟列表项对应的页面
 */
public class AlarmTagPage extends BaseModelPage {

    /**
     * Replaced on every bind. The listeners read this field at click time rather than capturing
     * it, so after a rebind an icon tap tags the newly bound alarm.
     */
    private BaymaxModel.AlarmInfo alarm;
    /**
     * Created lazily by tagClickListener and then kept for this page instance, across rebinds.
     * iconClickListener dismisses it, so that listener can only fire after this field is set.
     */
    private CustomDialog dialog;

    /**
     * Opens the icon picker. It builds and wires the dialog once, then shows that same dialog on
     * every tap.
     */
    private View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialog == null) {
                // Built from the item view's context. Because this is guarded by the null check,
                // the 40 listener registrations below run only once per page instance, not on
                // every tap.
                dialog = new CustomDialog(itemView.getContext(), AppResources.Layout.dialog_tag);
                // Every icon view gets the same shared listener. That listener tells the icons
                // apart by view id, so each id wired here needs a matching branch in
                // iconClickListener. All 40 wired ids currently have one.
                dialog.findViewById(AppResources.Id.sport_baseball).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_basketball).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_football).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_badminton).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_bowling).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_golf).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_rugby).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_table).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_tennis).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.sport_volley).setOnClickListener(iconClickListener);
                // The happy group includes its own golf view, separate from sport_golf. The two
                // views map to different drawables, so the tag depends on which of them was
                // tapped.
                dialog.findViewById(AppResources.Id.happy_3d).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_drink).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_fruit).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_game).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_golf).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_love).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_moive).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_music).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_party).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.happy_shopping).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_ballon).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_bike).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_boat).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_bus).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_bus_big).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_car).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_moto).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_plane).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_taxi).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.trans_truck).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_alarm).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_breakfast).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_meeting).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_run).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_shawer).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_study).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_sunrise).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_sunset).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_timer).setOnClickListener(iconClickListener);
                dialog.findViewById(AppResources.Id.life_travel).setOnClickListener(iconClickListener);
            }
            // Runs on every tap, including the first. The dialog is reused, so nothing chosen
            // earlier is reset here.
            dialog.show();
        }
    };

    /**
     * Maps the tapped icon view to its drawable, turns that drawable into a tag with AlarmHelper,
     * and stores the tag in the alarm's tag field.
     */
    private View.OnClickListener iconClickListener = new View.OnClickListener() {
        // Called only for views inside the dialog, so alarm has been set by bind and dialog is
        // non-null when this runs.
        @Override
        public void onClick(View v) {
            // The branch order below (sport, happy, life, trans) differs from the wiring order
            // (sport, happy, trans, life). Each id matches exactly one branch, so the order does
            // not change the result.
            int id = v.getId();
            if (id == AppResources.Id.sport_baseball) {
                // The tag comes from a drawable resource rather than from the view id. The view id
                // is only used to pick which drawable to pass to AlarmHelper.getTagFromIconRes.
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_baseball);
            } else if (id == AppResources.Id.sport_basketball) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_basketball);
            } else if (id == AppResources.Id.sport_football) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_football);
            } else if (id == AppResources.Id.sport_badminton) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_badminton);
            } else if (id == AppResources.Id.sport_bowling) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_bowling);
            } else if (id == AppResources.Id.sport_golf) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_golf);
            } else if (id == AppResources.Id.sport_rugby) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_rugby);
            } else if (id == AppResources.Id.sport_table) {
                // The sport_table view maps to the icon_sport_table_tennis drawable, so the id and
                // drawable names differ here.
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_table_tennis);
            } else if (id == AppResources.Id.sport_tennis) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_tennis);
            } else if (id == AppResources.Id.sport_volley) {
                // The sport_volley view maps to icon_sport_volleyball, another case where the id
                // name and the drawable name differ.
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_sport_volleyball);
            } else if (id == AppResources.Id.happy_3d) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_3d);
            } else if (id == AppResources.Id.happy_drink) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_drink);
            } else if (id == AppResources.Id.happy_fruit) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_fruit);
            } else if (id == AppResources.Id.happy_game) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_game);
            } else if (id == AppResources.Id.happy_golf) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_golf);
            } else if (id == AppResources.Id.happy_love) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_love);
            } else if (id == AppResources.Id.happy_moive) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_moive);
            } else if (id == AppResources.Id.happy_music) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_music);
            } else if (id == AppResources.Id.happy_party) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_party);
            } else if (id == AppResources.Id.happy_shopping) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_happy_shopping);
            } else if (id == AppResources.Id.life_alarm) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_alarm);
            } else if (id == AppResources.Id.life_breakfast) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_breakfast);
            } else if (id == AppResources.Id.life_meeting) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_meeting);
            } else if (id == AppResources.Id.life_run) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_run);
            } else if (id == AppResources.Id.life_shawer) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_shawer);
            } else if (id == AppResources.Id.life_study) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_study);
            } else if (id == AppResources.Id.life_sunrise) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_sunrise);
            } else if (id == AppResources.Id.life_sunset) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_sunset);
            } else if (id == AppResources.Id.life_timer) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_timer);
            } else if (id == AppResources.Id.life_travel) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_life_travel);
            } else if (id == AppResources.Id.trans_ballon) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_ballon);
            } else if (id == AppResources.Id.trans_bike) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_bike);
            } else if (id == AppResources.Id.trans_boat) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_boat);
            } else if (id == AppResources.Id.trans_bus) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_bus);
            } else if (id == AppResources.Id.trans_bus_big) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_bus_big);
            } else if (id == AppResources.Id.trans_car) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_car);
            } else if (id == AppResources.Id.trans_moto) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_moto);
            } else if (id == AppResources.Id.trans_plane) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_plane);
            } else if (id == AppResources.Id.trans_taxi) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_taxi);
            } else if (id == AppResources.Id.trans_truck) {
                alarm.tag = AlarmHelper.getTagFromIconRes(AppResources.Drawable.icon_trans_truck);
            }
            // An id with no branch above leaves tag unchanged, but the alarm is still
            // passed to updateAlarm, the event still goes out and the dialog still closes.
            BaymaxApplication.getInstance().getAlarmController().updateAlarm(alarm);
            // The event carries only the alarm's stamp, not the alarm object, so subscribers must
            // find the alarm by stamp. The controller's updateAlarm call runs before this post.
            EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.ALARM_TAG_UPDATE, alarm.stamp));
            // Dismissed but not discarded, so the next tap on the tag view shows the same dialog
            // with its listeners already attached.
            dialog.dismiss();
        }
    };

    @Override
    protected void bind(BaymaxModel model) {
        // The payload must be a BaymaxModel.AlarmInfo, otherwise the cast throws
        // ClassCastException.
        alarm = (BaymaxModel.AlarmInfo) model.payload;
        // Only the click listener is set here. This bind does not show the alarm's current tag.
        finder.find(AppResources.Id.tag_value).setClickListener(tagClickListener);
    }
}
