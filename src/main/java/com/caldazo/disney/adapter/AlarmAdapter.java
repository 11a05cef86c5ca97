/*
 * Supplies the cards of a list of BaymaxModel items. The model's type ordinal serves as the view
 * type, and onCreateHolder turns that ordinal back into the type to pick a card layout and the
 * pages attached to it. Alarm cards get an AlarmItemHolder and an AlarmTagPage, the two stopwatch
 * themes each get a TimerInfoPage on their own layout, and the end card gets no page.
 */
package com.caldazo.disney.adapter;

import android.view.ViewGroup;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.model.BaymaxModel;
import com.caldazo.disney.page.AlarmItemHolder;
import com.caldazo.disney.page.AlarmTagPage;
import com.caldazo.disney.page.TimerInfoPage;
import com.caldazo.walkr.holder.ViewHolder;
import com.caldazo.walkr.util.StatusBarUtil;
import com.caldazo.walkr.view.WalkrRecyclerView;

public class AlarmAdapter extends WalkrRecyclerView.Adapter<BaymaxModel> {

    @Override
    public int getItemViewType(int position) {
        // This ordinal is read back in onCreateHolder through ModelType.values()[viewType], so
        // both calls rely on the same enum order.
        return getItem(position).type.ordinal();
    }

    @Override
    protected ViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;
        BaymaxModel.ModelType type = BaymaxModel.ModelType.values()[viewType];
        ViewGroup itemView = null;
        // A ModelType without a case here leaves holder null.
        switch (type) {
        case ALARM_INFO:
            itemView = (ViewGroup) StatusBarUtil.inflateView(parent, AppResources.Layout.card_alarm);
            holder = new ViewHolder(itemView).addPage(new AlarmItemHolder()).addPage(new AlarmTagPage());
            break;
        case STOPWATCH_WHITE:
            itemView = (ViewGroup) StatusBarUtil.inflateView(parent, AppResources.Layout.card_stopwatch_theme);
            holder = new ViewHolder(itemView).addPage(new TimerInfoPage());
            break;
        case STOPWATCH_GREEN:
            itemView = (ViewGroup) StatusBarUtil.inflateView(parent, AppResources.Layout.card_stopwatch_green);
            holder = new ViewHolder(itemView).addPage(new TimerInfoPage());
            break;
        case COMMON_END:
            itemView = (ViewGroup) StatusBarUtil.inflateView(parent, AppResources.Layout.card_page_end);
            holder = new ViewHolder(itemView);
            break;
        }
        return holder;
    }

}
