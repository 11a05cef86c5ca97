/*
 * Shows the stored alarms as a list and keeps it in step with alarm changes. The list is loaded
 * from the cache helper on a background thread and always ends with a COMMON_END footer. Insert,
 * update and delete events from EventBus then patch the adapter in place on the main thread.
 * Registration with EventBus spans onAttach to onDetach. After every load or change, the alarm
 * notification is refreshed with the next alarm.
 */
package com.caldazo.disney.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.activity.AddAlarmActivity;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.helper.AppUiHelper;
import com.caldazo.disney.helper.ClockWidgetHelper;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.util.StatusBarUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AlarmFragment extends ListFragment {
    
    private void loadAlarms() {
        // Only the cache read runs off the main thread. Building models and touching the adapter
        // happen in onPostExecute, on the main thread.
        new AsyncTask<Void, Void, List<BaymaxModel.AlarmInfo>>() {
            @Override
            protected List<BaymaxModel.AlarmInfo> doInBackground(Void... params) {
                return BaymaxApplication.getInstance().getCacheHelper().getAlarms();
            }

            @Override
            protected void onPostExecute(List<BaymaxModel.AlarmInfo> alarms) {
                List<BaymaxModel> items = new ArrayList<BaymaxModel>();
                for (BaymaxModel.AlarmInfo info : alarms) {
                    BaymaxModel item = new BaymaxModel(BaymaxModel.ModelType.ALARM_INFO);
                    item.payload = info;
                    items.add(item);
                }
                // The footer is appended last. The update and delete loops rely on it being the
                // final item and stop before it.
                items.add(new BaymaxModel(BaymaxModel.ModelType.COMMON_END));
                adapter.setData(items);
                // The next alarm is computed from the freshly loaded list.
                ClockWidgetHelper.updateAlarmNotification(AlarmHelper.findNextAlarm(alarms));
            }
        }.execute();
    }

    private View.OnClickListener addClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AddAlarmActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The argument bundle is built from a null alarm and travels under the fragment_args
            // extra.
            intent.putExtra("fragment_args", AppUiHelper.buildAlarmBundle(null));
            getActivity().startActivity(intent);
        }
    };

    private void onAlarmInserted(EventBusHelper.Event event) {
        BaymaxModel item = new BaymaxModel(BaymaxModel.ModelType.ALARM_INFO);
        item.payload = event.data;
        // New alarms go to the top at index 0, so the footer stays last.
        adapter.addItem(0, item);
        recyclerView.scrollToItem(0);
        AppUiHelper.showAlarmToast((BaymaxModel.AlarmInfo) event.data);
        // The next alarm is re-read from the store rather than taken from the adapter list.
        ClockWidgetHelper.updateAlarmNotification(AlarmHelper.findNextAlarmFromStore());
    }

    private void onAlarmUpdated(EventBusHelper.Event event) {
        BaymaxModel.AlarmInfo alarm = (BaymaxModel.AlarmInfo) event.data;
        BaymaxModel item = new BaymaxModel(BaymaxModel.ModelType.ALARM_INFO);
        item.payload = event.data;
        List<BaymaxModel> items = adapter.getData();
        // The bound of size() - 1 skips the trailing footer, which carries no AlarmInfo payload.
        // The first row with a matching stamp is replaced, and nothing changes if no row matches.
        for (int i = 0; i < items.size() - 1; i++) {
            if (((BaymaxModel.AlarmInfo) items.get(i).payload).stamp == alarm.stamp) {
                adapter.updateItem(i, item);
                break;
            }
        }
        AppUiHelper.showAlarmToast((BaymaxModel.AlarmInfo) event.data);
        ClockWidgetHelper.updateAlarmNotification(AlarmHelper.findNextAlarmFromStore());
    }

    private void onAlarmDeleted(EventBusHelper.Event event) {
        List<BaymaxModel> items = adapter.getData();
        for (int i = 0; i < items.size() - 1; i++) {
            // Delete events carry only the alarm's stamp as a Long, not the whole AlarmInfo.
            if (((BaymaxModel.AlarmInfo) items.get(i).payload).stamp == ((Long) event.data).longValue()) {
                adapter.removeItem(i);
                break;
            }
        }
        ClockWidgetHelper.updateAlarmNotification(AlarmHelper.findNextAlarmFromStore());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StatusBarUtil.inflateView(container, AppResources.Layout.fragment_alarm);
    }

    @Override
    public void onAttach(Activity activity) {
        EventBus.getDefault().register(this);
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(AppResources.Id.alarm_add).setOnClickListener(addClickListener);
        loadAlarms();
    }

    /**
     * EventBus delivers to this method on the main thread, so the adapter changes here happen on
     * the UI thread. Other event types are ignored.
     */
    public void onEventMainThread(EventBusHelper.Event event) {
        switch (event.type) {
            case ALARM_INSERT:
                onAlarmInserted(event);
                return;
            case ALARM_UPDATE:
                onAlarmUpdated(event);
                return;
            case ALARM_DELETE:
                onAlarmDeleted(event);
                return;
            default:
                return;
        }
    }
}
