/*
 * Fills the whole screen with AddAlarmFragment, passing it the bundle stored under the
 * "fragment_args" extra, and receives the QR scan result for request code 200. A successful scan
 * switches the edited alarm to the QR close method and stores the scanned text. A cancelled or
 * empty scan falls back to the default close method and warns the user.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.fragment.AddAlarmFragment;
import com.caldazo.disney.helper.AppUiHelper;
import com.caldazo.disney.model.BaymaxModel;

public class AddAlarmActivity extends FragmentActivity {

    private AddAlarmFragment addAlarmFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 200 is the request code of the QR code scan
        if (requestCode == 200) {
            if (intent != null && resultCode == RESULT_OK) {
                addAlarmFragment.getAlarm().closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_QR_CODE.ordinal();
                // The scanned text becomes methodValue, which AlarmQRcodeActivity later compares
                // against a new scan.
                addAlarmFragment.getAlarm().methodValue =  intent.getStringExtra("SCAN_RESULT");
            } else {
                // Reverting to the default method keeps the alarm from staying on the QR method
                // without a scanned value to match.
                addAlarmFragment.getAlarm().closeMethod = BaymaxModel.AlarmCloseMethod.METHOD_DEFAULT.ordinal();
                AppUiHelper.showToast(getString(AppResources.StringResources.alarm_waring_no_qrcode));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUiHelper.applyThemeAndFlags(this);
        addAlarmFragment = new AddAlarmFragment();
        addAlarmFragment.setArguments(getIntent().getBundleExtra("fragment_args"));
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, addAlarmFragment).commit();
    }

}
