package com.caldazo.disney.page;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.helper.TimeUtils;
import com.caldazo.disney.model.BaymaxModel;

public class TimerInfoPage extends BaseModelPage {
    @Override
    protected void bind(BaymaxModel model) {
        BaymaxModel.StopwatchState state = (BaymaxModel.StopwatchState) model.payload;
        // count is shown as a plain integer, while elapsed and duration both go through
        // formatHundredths.
        finder.find(AppResources.Id.number).setText(String.valueOf(state.count));
        finder.find(AppResources.Id.timer).setText(TimeUtils.formatHundredths(state.elapsed));
        finder.find(AppResources.Id.duration).setText(TimeUtils.formatHundredths(state.duration));
    }
}
