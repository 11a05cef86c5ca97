/*
 * Builds the home screen once its view exists. On the very first start it seeds the preset alarms,
 * then it fills the toolbar, binds the live clock and wires the tab labels to the ViewPager. Tab
 * labels come from HomeAdapter.HomeTabs and are matched to views by position, so the enum order
 * and TAB_IDS must agree. The launching intent's action can switch the pager to the stopwatch or
 * timer tab. The clock holder is kept in a field so that onDestroyView can recycle it.
 */
package com.caldazo.disney.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.adapter.HomeAdapter;
import com.caldazo.disney.helper.AlarmHelper;
import com.caldazo.disney.page.ClockHolder;
import com.caldazo.disney.page.UpgradeMenuPage;
import com.caldazo.disney.prefs.PrefsStore;
import com.caldazo.walkr.holder.ViewHolder;
import com.caldazo.walkr.util.StatusBarUtil;

/**
 * Home screen: toolbar with the upgrade menu and the way into settings, the live clock and the
 * three tabs over a ViewPager.
 */
public class HomeFragment extends BaseFragment {

    /**
     * Label views in pager order: index i here pairs with HomeTabs.values()[i], and more tabs than
     * ids would run past the end of this array.
     */
    private static final int[] TAB_IDS = {AppResources.Id.tab_alarm, AppResources.Id.tab_stopwatch,
            AppResources.Id.tab_timer};

    private ViewHolder clockHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StatusBarUtil.inflateView(container, AppResources.Layout.fragment_home);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The presets read the device's default alarm ringtone, so they are made here, not in
        // the application.
        PrefsStore prefs = BaymaxApplication.getInstance().getPrefs();
        // The flag reads true when it was never stored, so a fresh install inserts the presets; it
        // is cleared before the insert, so a failing insert is not retried on the next start.
        if (prefs.getBoolean("KEY_FIRST_START", true)) {
            prefs.setBoolean("KEY_FIRST_START", false);
            AlarmHelper.insertDefaultAlarms();
        }

        ViewGroup menu = addToolbarContent(AppResources.Layout.menu_upgrade);
        new ViewHolder(menu).addPage(new UpgradeMenuPage()).bind(null);
        menu.findViewById(AppResources.Id.button_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replacing the whole content area and adding to the back stack lets Back return
                // to the home screen.
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new HomeSettingFragment())
                        .addToBackStack(null).commit();
            }
        });

        clockHolder = new ViewHolder((ViewGroup) view).addPage(new ClockHolder());
        clockHolder.bind(null);

        final ViewPager viewPager = (ViewPager) view.findViewById(AppResources.Id.view_pager);
        viewPager.setAdapter(new HomeAdapter(getChildFragmentManager()));
        HomeAdapter.HomeTabs[] tabs = HomeAdapter.HomeTabs.values();
        for (int i = 0; i < tabs.length; i++) {
            // A final copy of i for the listener, so each tab moves the pager to its own position.
            final int position = i;
            TextView tab = (TextView) view.findViewById(TAB_IDS[i]);
            tab.setText(tabs[i].getName());
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
        }

        // The widget and the notification open the home screen on a tab.
        String action = getActivity().getIntent().getAction();
        // Any other action, or none, leaves the pager on its first tab.
        if ("open_stopwatch".equals(action)) {
            viewPager.setCurrentItem(HomeAdapter.HomeTabs.STOPWATCH.ordinal());
        } else if ("open_timer".equals(action)) {
            viewPager.setCurrentItem(HomeAdapter.HomeTabs.TIMER.ordinal());
        }
    }

    @Override
    public void onDestroyView() {
        // The clock's ticker ends with its view; onViewCreated starts a new one.
        clockHolder.onRecycle();
        super.onDestroyView();
    }
}
