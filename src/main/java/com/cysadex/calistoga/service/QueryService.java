/*
 * Exposes the SDK query interface to binding clients; every bind returns the one stub built with
 * this service.
 */
package com.cysadex.calistoga.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alrodor.sdk.AlrodorQueryStub;

/**
 * The service that backs the SDK interface.
 */
public class QueryService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private final AlrodorQueryStub binder = new QueryServiceCallbacks(this);
}
