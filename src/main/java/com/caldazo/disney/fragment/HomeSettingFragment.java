/*
 * Settings screen opened from the home toolbar, built on SettingFragment with the fragment_setting
 * layout.
 */
package com.caldazo.disney.fragment;

import com.caldazo.disney.AppResources;

public class HomeSettingFragment extends SettingFragment {

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.fragment_setting;
    }
}
