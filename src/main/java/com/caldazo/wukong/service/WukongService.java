/*
 * Subclasses get sticky restarts from the system and a restart of their own on destroy, keyed on
 * their concrete class in ServiceRegistry.
 */
package com.caldazo.wukong.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.caldazo.wukong.ServiceRegistry;

/**
 * Started, unbound service that asks to be kept running and starts again when destroyed while
 * registered.
 */
public abstract class WukongService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so clients can only start it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // getClass() is the concrete subclass, so register must be given that class; a service
        // that is not registered simply stops.
        if (ServiceRegistry.getInstance().isRegistered(getClass())) {
            startService(new Intent(this, getClass()));
        }
    }
}
