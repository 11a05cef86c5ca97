/*
 * Base for the main screens. Each creation records the activity as the application's current one,
 * applies the theme and places the subclass fragment in the content view. Every start asks
 * AppUiHelper to show the rate dialog.
 */
package com.caldazo.disney.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.fragment.BaseFragment;
import com.caldazo.disney.helper.AppUiHelper;

public abstract class BaymaxActivity extends FragmentActivity {

    protected abstract BaseFragment getFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaymaxApplication.getInstance().setCurrentActivity(this);
        AppUiHelper.applyThemeAndFlags(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, getFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AppUiHelper.showRateDialog(this);
    }

}
