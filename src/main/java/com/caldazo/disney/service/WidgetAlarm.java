/*
 * Provider for the clock widget. onEnabled and onDisabled flip the KEY_WIDGET_CLOCK preference
 * that BaymaxService checks before each refresh, and onUpdate rebuilds the views through
 * ClockWidgetHelper.
 */
package com.caldazo.disney.service;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.widget.RemoteViews;

import com.caldazo.disney.BaymaxApplication;
import com.caldazo.disney.helper.ClockWidgetHelper;

/**
 * 闹钟 widget
 */
public class WidgetAlarm extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // The appWidgetIds argument is not used; the update goes through the helper, keyed by this
        // provider class.
        RemoteViews clockView = ClockWidgetHelper.buildClockWidget(context);
        ClockWidgetHelper.updateWidget(context, clockView, WidgetAlarm.class);
    }

    @Override
    public void onEnabled(Context context) {
        BaymaxApplication.getInstance().getPrefs().setBoolean("KEY_WIDGET_CLOCK", true);
    }

    @Override
    public void onDisabled(Context context) {
        BaymaxApplication.getInstance().getPrefs().setBoolean("KEY_WIDGET_CLOCK", false);
    }
}
