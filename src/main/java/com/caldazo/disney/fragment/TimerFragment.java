/*
 * Timer screen. It inflates the timer layout and, after the base fragment sets up the toolbar,
 * binds a TimerPage through a ViewHolder with no model, leaving the timer behaviour to that page.
 */
package com.caldazo.disney.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.page.TimerPage;
import com.caldazo.walkr.holder.ViewHolder;
import com.caldazo.walkr.util.StatusBarUtil;

public class TimerFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StatusBarUtil.inflateView(container, AppResources.Layout.fragment_timer);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new ViewHolder((ViewGroup) view).addPage(new TimerPage()).bind(null);
    }

}
