package com.cysadex.calistoga.service.base;

import android.app.Service;

import com.cysadex.calistoga.util.CrashLogger;

/**
 * Base of the long-running services: the crash logger is entered for the service's lifetime.
 */
public abstract class BaseService extends Service {
    @Override
    public void onCreate() {
        super.onCreate();
        CrashLogger.getInstance(this).enter();
    }

    @Override
    public void onDestroy() {
        CrashLogger.getInstance(this).exit();
        super.onDestroy();
    }
}
