/*
 * Dismisses a ringing alarm once the user shakes the phone enough to fill a disabled seek bar.
 * Each strong accelerometer reading raises shakeCount by one, and decayRunnable lowers it by one
 * every 300 ms, so shakes must come faster than the decay. When shakeCount reaches the bar's
 * maximum, the ringing stops. The listener is registered in onResume and removed in onPause.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.util.Log;
import android.widget.SeekBar;

import com.caldazo.disney.AppResources;
import com.caldazo.disney.BaymaxApplication;

public class AlarmShakeActivity extends AlarmActivity {

    private SeekBar progressBar;

    private int shakeCount = 0;

    private SensorManager sensorManager;
    private SensorEventListener sensorListener = new SensorEventListener() {

        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }

        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            Log.d("onSensorChanged", String.valueOf(x) + " " + String.valueOf(y) + " " + String.valueOf(z));
            // Accelerometer values are in m/s² and include gravity of about 9.8, so a phone lying
            // still stays under 15 on every axis and only a sharp movement counts.
            if (Math.abs(x) > 15 || Math.abs(y) > 15 || Math.abs(z) > 15) {
                shakeCount = shakeCount + 1;
                progressBar.setProgress(shakeCount);
                if (shakeCount == progressBar.getMax()) {
                    BaymaxApplication.getInstance().getAlarmController().stopRinging();
                    finish();
                }
            }
        }

    };

    private Handler handler = new Handler();
    // Lowers the shake progress step by step while the phone is not shaken
    private Runnable decayRunnable = new Runnable() {
        @Override
        public void run() {
            if (shakeCount > 0) {
                shakeCount = shakeCount - 1;
                progressBar.setProgress(shakeCount);
            }
            // Reschedules itself, so the loop runs until its callbacks are removed in handleIntent
            // or onDestroy.
            handler.postDelayed(this, 300L);
        }
    };

    @Override
    protected void handleIntent(Intent intent) {
        super.handleIntent(intent);

        progressBar = (SeekBar) findViewById(AppResources.Id.seek_bar);
        progressBar.setEnabled(false);

        // Removing first keeps a repeated handleIntent from starting a second decay loop that
        // would double the decay rate.
        handler.removeCallbacks(decayRunnable);
        handler.postDelayed(decayRunnable, 300L);

        // Fetched here because handleIntent runs from onCreate, before onResume registers the
        // listener with it.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected int getLayoutId() {
        return AppResources.Layout.alarm_alert_shake;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(decayRunnable);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(sensorListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_UI);
    }

}
