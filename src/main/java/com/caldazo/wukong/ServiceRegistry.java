/*
 * Process-wide singleton set of service classes, filled by register and read by
 * WukongService.onDestroy to decide whether to restart.
 */
package com.caldazo.wukong;

import android.app.Service;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers the services the app keeps running.
 */
public class ServiceRegistry {
    private static final ServiceRegistry instance = new ServiceRegistry();

    /**
     * Held only in memory, so it is empty again in a new process; registering a class twice keeps
     * one entry.
     */
    private final Set<Class<? extends Service>> services = new HashSet<>();

    public static ServiceRegistry getInstance() {
        return instance;
    }

    public void register(Class<? extends Service> serviceClass, Context context) {
        services.add(serviceClass);
    }

    public boolean isRegistered(Class<? extends Service> serviceClass) {
        return services.contains(serviceClass);
    }
}
