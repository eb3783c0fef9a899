package com.cysadex.calistoga.service.analytics;

import android.os.Binder;

/**
 * The binder through which a bound client gets a reference to the analytics
 * service.
 */
public final class AnalyticsBinder extends Binder {
    /** The service with which the client is communicating */
    final AnalyticsService service;

    /**
     * Constructor
     *
     * @param service The service with which the client is communicating
     */
    public AnalyticsBinder(AnalyticsService service) {
        // Handing over the service object directly works only for clients in the same process.
        this.service = service;
    }
}
