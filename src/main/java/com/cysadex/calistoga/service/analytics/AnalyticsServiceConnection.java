package com.cysadex.calistoga.service.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;

/** The object used to bind and unbind to the analytics service. */
final class AnalyticsServiceConnection
implements ServiceConnection {
    /** The lifecycle manager responsible for the service */
    private AnalyticsServiceLifecycle lifecycle;

    /**
     * Constructor
     *
     * @param lifecycle the lifecycle manager responsible for the service.
     */
    AnalyticsServiceConnection(AnalyticsServiceLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        Logger.verbose("AnalyticsServiceLifecycle",
                       "Analytics service connected " + service);
        // Only an AnalyticsBinder gives direct access to the service object. Any other binder is
        // ignored.
        if (service instanceof AnalyticsBinder) {
            lifecycle.service = ((AnalyticsBinder) service).service;
            // The queue and pool are handed over before ensureBound, so the service has both
            // before it is asked to process anything.
            lifecycle.service.setEventQueue(lifecycle.queue);
            lifecycle.service.setUploader(lifecycle.pool);
            lifecycle.ensureBound();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
        // Clearing the reference stops further calls on a service whose connection has gone away.
        lifecycle.service = null;
    }

}
