package com.caldazo.disney.page;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;

public class TimerInfoPage extends BaseModelPage {
    @Override
    protected void bind(BaymaxModel model) {
        BaymaxModel.StopwatchState state = (BaymaxModel.StopwatchState) model.payload;
        // count is shown as a plain integer, while elapsed and startTime both go through
        // formatTenths.
        finder.id(AppResources.Id.number).text(String.valueOf(state.count));
        finder.id(AppResources.Id.timer).text(TimeUtils.formatTenths(state.elapsed));
        finder.id(AppResources.Id.duration).text(TimeUtils.formatTenths(state.startTime));
    }
}
