/*
 * Shows a dialog listing the device's alarm ringtones with radio buttons, lets the user pick one,
 * and plays the picked sound on the alarm stream. The constructor loads the list through
 * AlarmHelper and hands it to a RingtoneAdapter. Each row's holder checks its radio button by
 * comparing its URI with selectedRingtone. A tap on a row stores that ringtone, redraws every row
 * and plays it. The MediaPlayer exists only between show() and dismiss(), so previews depend on
 * show having run. Callers read the choice through getSelectedRingtone from the listener set on
 * both buttons.
 */
package com.caldazo.disney.view;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.holder.ItemHolder;
import com.caldazo.walkr.holder.ViewHolder;
import com.caldazo.walkr.util.StatusBarUtil;
import com.caldazo.walkr.view.WalkrRecyclerView;

import java.util.List;

public class RingtonePickerDialog extends Dialog {

    /**
     * Starts as the ringtone passed to the constructor and is replaced on each row tap; bind reads
     * its URI for every row, so it has to be non-null.
     */
    private BaymaxModel.RingtoneInfo selectedRingtone;
    private RingtoneAdapter adapter;
    /**
     * Null until show() creates it; released in dismiss().
     */
    private MediaPlayer mediaPlayer;

    public RingtonePickerDialog(Context context, BaymaxModel.RingtoneInfo ringtone) {
        super(context, AppResources.StyleRes.walkr_dialog);
        setContentView(AppResources.Layout.dialog_ringtone);
        selectedRingtone = ringtone;
        List<BaymaxModel.RingtoneInfo> alarmRingtoneInfoList = AlarmHelper.listRingtones(context);
        adapter = new RingtoneAdapter();
        WalkrRecyclerView recyclerView = (WalkrRecyclerView)findViewById(AppResources.Id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        adapter.setData(alarmRingtoneInfoList);
    }

    /**
     * reset comes first so any preview still playing stops and the player accepts a new data
     * source; prepare blocks until the sound is loaded. Any failure is only printed, so the user
     * hears nothing.
     */
    private void playRingtone(Uri uri) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
            mediaPlayer.setLooping(false);
            mediaPlayer.setDataSource(getContext(), uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public BaymaxModel.RingtoneInfo getSelectedRingtone() {
        return selectedRingtone;
    }

    /**
     * OK and cancel share one listener, which must tell them apart by view id and can then read
     * getSelectedRingtone.
     */
    public void setButtonListener(View.OnClickListener listener) {
        findViewById(AppResources.Id.ringtone_picker_ok).setOnClickListener(listener);
        findViewById(AppResources.Id.ringtone_picker_cancel).setOnClickListener(listener);
    }

    private class RingtoneItemHolder extends ItemHolder {
        private BaymaxModel.RingtoneInfo ringtone;

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is stored before the refresh so that the rebind checks only this
                // row.
                selectedRingtone = ringtone;
                adapter.refresh();
                playRingtone(ringtone.ringtoneUri);
            }
        };

        @Override
        protected void bind(Object obj) {
            this.ringtone =  (BaymaxModel.RingtoneInfo) obj;
            // Rows match on the URI's string form, so separate Uri objects with the same text
            // count as the same ringtone.
            finder.find(AppResources.Id.radio_button).setChecked(ringtone.ringtoneUri.toString().equals(selectedRingtone.ringtoneUri.toString()));
            finder.find(AppResources.Id.title).setText(ringtone.ringtoneTitle);
            finder.find(AppResources.Id.radio_button).setClickListener(clickListener);
            finder.find(AppResources.Id.ringtone_item).setClickListener(clickListener);
        }

        @Override
        protected void onRecycle() {

        }
    }

    public class RingtoneAdapter extends WalkrRecyclerView.Adapter<BaymaxModel.RingtoneInfo> {

        @Override
        protected ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
            ViewGroup viewGroup = StatusBarUtil.inflateView(parent, AppResources.Layout.layout_ringtone_item);
            // Each row's ViewHolder gets a single RingtoneItemHolder page that does the binding.
            return new ViewHolder(viewGroup).addPage(new RingtoneItemHolder());
        }
    }

    @Override
    public void dismiss() {
        // Stops any preview and frees the player; show() makes a fresh one next time.
        mediaPlayer.reset();
        mediaPlayer.release();
        super.dismiss();
    }

    @Override
    public void show() {
        super.show();
        mediaPlayer = new MediaPlayer();
    }
}
