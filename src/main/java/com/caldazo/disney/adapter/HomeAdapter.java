/*
 * Feeds the home pager with one fragment per HomeTabs constant, in the order the constants are
 * declared. Position n builds a new fragment for the nth constant, and getCount is the number of
 * constants. Each constant carries a tab title read from the application's string resources.
 */
package com.caldazo.disney.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.fragment.AlarmFragment;
import com.caldazo.disney.fragment.BaseFragment;
import com.caldazo.disney.fragment.StopwatchFragment;
import com.caldazo.disney.fragment.TimerFragment;

public class HomeAdapter extends FragmentPagerAdapter {

    public HomeAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;

        HomeTabs[] tabs = HomeTabs.values();
        // The position indexes values() directly, so it must lie in 0..getCount()-1. Reordering
        // the constants reorders the tabs.
        switch (tabs[position]) {
        case ALARM:
            fragment = new AlarmFragment();
            break;
        case STOPWATCH:
            fragment = new StopwatchFragment();
            break;
        case TIMER:
            fragment = new TimerFragment();
            break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return HomeTabs.values().length;
    }

    public enum HomeTabs {
        /**
         * Titles are resolved when HomeTabs is first loaded, so BaymaxApplication.getInstance()
         * must already return the application by then. The strings stay fixed for as long as the
         * class stays loaded.
         */
        ALARM(BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.tab_alarm)),
        STOPWATCH(BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.tab_stopwatch)),
        TIMER(BaymaxApplication.getInstance().getResources().getString(AppResources.StringResources.tab_timer));

        private String name;

        HomeTabs(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
