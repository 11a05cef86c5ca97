// Stand-in for the camera QR scanner (a device this machine lacks): it returns no scan.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the real scanner, it opens no camera and finishes inside onCreate, so callers
        // always get RESULT_CANCELED and null data.
        setResult(RESULT_CANCELED);
        finish();
    }
}
