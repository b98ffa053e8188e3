/*
 * Base Service that logs each lifecycle callback under the tag "demoapp.service", prefixed with
 * the runtime subclass's simple name, and then defers to the default Service behaviour. A subclass
 * that overrides one of these methods keeps that log line only if it calls super.
 */
package com.alveza.lxy.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.util.AppLogger;

public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onBind"));
        // Returning null means clients cannot bind to this service; a subclass that needs binding
        // must override this.
        return null;
    }

    @Override
    public void onCreate() {

        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onCreate"));
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onDestroy"));
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onRebind"));
        super.onRebind(intent);
    }

    /**
     * Service's default onStartCommand calls this legacy hook, so a start normally logs both
     * onStartCommand and onStart.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onStart"));
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onStartCommand"));
        // The default returns START_STICKY on current platform levels, and subclasses that return
        // super's value inherit it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        AppLogger.log("demoapp.service", String.format("%s %s",
                getClass().getSimpleName(), "onUnbind"));
        // The default returns false, so onRebind is not called for later binds.
        return super.onUnbind(intent);
    }

}
