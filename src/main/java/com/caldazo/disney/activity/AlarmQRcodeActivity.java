/*
 * Dismisses a ringing alarm only when a scanned QR code matches the text stored with that alarm.
 * The scan button opens the bundled ZXing CaptureActivity for request code 200. onActivityResult
 * compares its SCAN_RESULT with alarm.methodValue. A match stops the ringing; otherwise a warning
 * appears and the alarm keeps ringing.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.view.View;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AppUiHelper;
import com.google.zxing.client.android.CaptureActivity;

public class AlarmQRcodeActivity extends AlarmActivity {

    private View.OnClickListener scanListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The explicit class set below decides which activity opens; the SCAN action and the
            // 800 by 800 size values are ZXing's scan intent extras.
            Intent scanIntent = new Intent();
            scanIntent.setAction("com.google.zxing.client.android.SCAN");
            scanIntent.putExtra("SCAN_WIDTH", 800);
            scanIntent.putExtra("SCAN_HEIGHT", 800);
            scanIntent.setClass(AlarmQRcodeActivity.this.getApplicationContext(),
                    CaptureActivity.class);
            startActivityForResult(scanIntent, 200);
        }
    };

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        findViewById(AppResources.Id.button_scan).setOnClickListener(scanListener);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.alarm_alert_qrcode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 200 is the request code of the QR code scan
        if (requestCode == 200) {
            if (intent != null && resultCode == RESULT_OK) {
                String result = intent.getStringExtra("SCAN_RESULT");
                // The scan must equal methodValue exactly, as stored by AddAlarmActivity; anything
                // else keeps the alarm ringing.
                if (alarm.methodValue.equals(result)) {
                    BaymaxApplication.getInstance().getAlarmController().stopRinging();
                    finish();
                } else {
                    AppUiHelper.showToast(getString(AppResources.StringResources.alarm_waring_error_qrcode));
                }
            } else {
                // Reached when the scan is cancelled or returns no data; the alarm keeps ringing.
                AppUiHelper.showToast(getString(AppResources.StringResources.alarm_waring_no_qrcode));
            }
        }
    }

}
