/*
 * Shows the stopwatch controls and its list of laps. Button taps only flip the local running flag,
 * relabel the start button and post STOPWATCH_* events over EventBus. Laps arrive back as
 * STOPWATCH_INSERT events and are added at the top of the list, and a reset clears them. On view
 * creation, the running state is read from preferences, stored laps come from the cache helper,
 * and the time TextViews are handed to the watch manager. Rows alternate between green and white
 * according to a running lap counter.
 */
package com.caldazo.disney.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.EventBusHelper;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.walkr.util.StatusBarUtil;
import com.caldazo.walkr.view.RoundRectButton;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StopwatchFragment extends ListFragment {
    private RoundRectButton startButton;
    private boolean running;
    /**
     * Counts the rows created so far; its parity picks the colour of the next row.
     */
    private int lapCount;

    private BaymaxModel createLapModel(BaymaxModel.StopwatchState state) {
        BaymaxModel item;
        // Even counts give green and odd counts give white, so counts 0, 1 and 2 give green, white
        // and green.
        if (lapCount % 2 == 0) {
            item = new BaymaxModel(BaymaxModel.ModelType.STOPWATCH_GREEN);
        } else {
            item = new BaymaxModel(BaymaxModel.ModelType.STOPWATCH_WHITE);
        }
        item.payload = state;
        ++lapCount;
        return item;
    }

    private void restoreLaps() {
        lapCount = 0;
        // Only the stored value STOPWATCH_STATE_RUNNING counts as running. A missing key falls
        // back to STOPWATCH_STATE_INIT.
        if (BaymaxApplication.getInstance().getPrefs().getString("KEY_STOPWATCH_STATE", "STOPWATCH_STATE_INIT").equals("STOPWATCH_STATE_RUNNING")) {
            running = true;
            startButton.setText(AppResources.StringResources.pause);
        } else {
            running = false;
            startButton.setText(AppResources.StringResources.start);
        }
        List<BaymaxModel> items = new ArrayList<BaymaxModel>();
        List<BaymaxModel.StopwatchState> states = BaymaxApplication.getInstance().getCacheHelper().getStopwatches();
        // Walks from the last state to the first, inserting each at index 0. The list keeps the
        // stored order while the last state gets count 0: for states a, b, c, c is green, b is
        // white and a is green. lapCount ends at 3, so the next new lap on top is white and the
        // alternation continues.
        for (int i = states.size() - 1; i >= 0; --i) {
            items.add(0, createLapModel(states.get(i)));
        }
        items.add(new BaymaxModel(BaymaxModel.ModelType.COMMON_END));
        adapter.setData(items);
    }

    View.OnClickListener buttonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == AppResources.Id.stopwatch_start || id == AppResources.Id.start_container) {
                if (running) {
                    EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.STOPWATCH_PAUSE, null));
                } else {
                    EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.STOPWATCH_START, null));
                }
                // The flag flips after the event is posted, so the posted event matches the state
                // before the tap.
                running = !running;
                startButton.setText(running ? AppResources.StringResources.pause : AppResources.StringResources.start);
            } else if (id == AppResources.Id.stopwatch_capture || id == AppResources.Id.capture_container) {
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.STOPWATCH_POINT, null));
            } else if (id == AppResources.Id.stopwatch_reset || id == AppResources.Id.reset_container) {
                running = false;
                startButton.setText(AppResources.StringResources.start);
                // This fragment is registered too, so the reset event also reaches
                // onEventMainThread and clears the lap rows.
                EventBus.getDefault().post(new EventBusHelper.Event(EventBusHelper.Type.STOPWATCH_RESET, null));
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StatusBarUtil.inflateView(container, AppResources.Layout.fragment_stopwatch);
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
        this.startButton = (RoundRectButton) view.findViewById(AppResources.Id.stopwatch_start);
        this.startButton.setOnClickListener(buttonListener);
        // The two TextViews are handed to the application's watch manager rather than updated
        // here.
        BaymaxApplication.getInstance().getWatchManager().setTimeViews(
                (TextView) view.findViewById(AppResources.Id.stopwatch_time),
                (TextView) view.findViewById(AppResources.Id.stopwatch_lap_time));
        view.findViewById(AppResources.Id.stopwatch_capture).setOnClickListener(buttonListener);
        view.findViewById(AppResources.Id.stopwatch_reset).setOnClickListener(buttonListener);
        view.findViewById(AppResources.Id.start_container).setOnClickListener(buttonListener);
        view.findViewById(AppResources.Id.capture_container).setOnClickListener(buttonListener);
        view.findViewById(AppResources.Id.reset_container).setOnClickListener(buttonListener);
        restoreLaps();
    }

    public void onEventMainThread(EventBusHelper.Event event) {
        switch (event.type) {
            case STOPWATCH_INSERT:
                adapter.addItem(0, createLapModel((BaymaxModel.StopwatchState) event.data));
                recyclerView.scrollToItem(0);
                return;
            case STOPWATCH_RESET:
                // The range is sized one less than the row count, so the trailing COMMON_END
                // footer is left out.
                adapter.removeRange(0, adapter.getCount() - 1);
                return;
            default:
                return;
        }
    }
}
