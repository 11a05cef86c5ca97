/*
 * Settings screen whose layout comes from the subclass. It adds the setting menu to the toolbar
 * and binds a SettingsPage with no model.
 */
package com.caldazo.disney.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.page.SettingsPage;
import com.caldazo.walkr.holder.ViewHolder;
import com.caldazo.walkr.util.StatusBarUtil;

public abstract class SettingFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return StatusBarUtil.inflateView(container, getLayoutId());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Works only after super.onViewCreated has found the toolbar; if there is no toolbar, the
        // menu is not added.
        addToolbarContent(AppResources.Layout.menu_setting);
        new ViewHolder((ViewGroup) view).addPage(new SettingsPage()).bind(null);
    }

    protected abstract int getLayoutId();

}
