/*
 * Hosts HomeFragment and calls the upgrade dialog helper on every start.
 */
package com.caldazo.disney.activity;

import com.caldazo.disney.fragment.BaseFragment;
import com.caldazo.disney.fragment.HomeFragment;
import com.caldazo.disney.helper.AppUiHelper;

/**
 * The launcher: the home screen with the clock and the Alarm, Stopwatch and Timer tabs.
 */
public class HomeActivity extends BaymaxActivity {

    @Override
    protected BaseFragment getFragment() {
        return new HomeFragment();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible again, not only after creation, so
        // the helper is called on every return to this screen.
        AppUiHelper.showUpgradeDialog(this);
    }
}
