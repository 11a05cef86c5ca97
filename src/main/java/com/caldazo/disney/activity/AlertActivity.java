/*
 * Base for full-screen alert screens. onCreate applies the app theme, adds window flags that turn
 * the screen on and show the window over the lock screen, and sets the subclass layout. It then
 * calls handleIntent, onAlertShown and scheduleTimeout in that order. onNewIntent repeats those
 * last three steps. A single timeout handler stops the ringing five minutes after the latest
 * alert.
 */
package com.caldazo.disney.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.AppUiHelper;

public abstract class AlertActivity extends FragmentActivity {

    private final Handler timeoutHandler = new Handler();

    // Ensure the back button not working
    @Override
    public void onBackPressed() {
        return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUiHelper.applyThemeAndFlags(this);

        showOverLockScreen();

        // The layout must be set before handleIntent, which looks up its views.
        setContentView(getLayoutId());
        handleIntent(getIntent());

        onAlertShown();
        scheduleTimeout();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new alert reaching a running instance repeats the same steps; its timeout replaces the
        // earlier one.
        handleIntent(intent);
        onAlertShown();
        scheduleTimeout();
    }

    private void showOverLockScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
    }

    // Stops the ringing five minutes after the latest alert, unless this screen has closed by then
    private void scheduleTimeout() {
        timeoutHandler.removeCallbacksAndMessages(null);
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, 300000L);
    }

    @Override
    protected void onDestroy() {
        // Clears the pending timeout so a closed screen does not stop a later ringing.
        timeoutHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Only stops the ringing; the screen itself stays open unless a subclass overrides this.
     */
    protected void onTimeout() {
        BaymaxApplication.getInstance().getAlarmController().stopRinging();
    }

    protected abstract int getLayoutId();
    protected abstract void handleIntent(Intent intent);
    protected abstract void onAlertShown();

}
