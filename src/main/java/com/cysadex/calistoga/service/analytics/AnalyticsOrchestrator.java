package com.cysadex.calistoga.service.analytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.util.Logger;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The orchestrator for the analytics queue
 *
 * This sets up the event queue, the manager of the analytics service's
 * lifecycle and the analytics interface, and schedules a repeating alarm that
 * starts the service to upload the analytics.
 */
public final class AnalyticsOrchestrator {
    /** The service that is used for all of the analytics calls */
    private AnalyticsServiceLifecycle lifecycle;

    /** The client that exposes the analytics queue to external objects */
    private AnalyticsInterface analytics;

    /**
     * The constructor
     *
     * @param context the context used to reach the system services.
     */
    public AnalyticsOrchestrator(Context context) {
        Logger.verbose("Analytics", "Orchestrating analytics");

        // Set up the observation queue that is shared
        // between the lifecycle manager and the interface.
        LinkedBlockingQueue queue = new LinkedBlockingQueue();
        // The same pool goes to the interface, which acquires events from it, and through the
        // lifecycle to the service, which releases processed events back to it.
        AnalyticsEventPool pool = new AnalyticsEventPool(this, 10);

        // The same queue goes to the lifecycle and the interface. The interface adds to it, and
        // the service drains it.
        lifecycle = new AnalyticsServiceLifecycle(context, queue, pool);

        LocationManager locationManager =
            (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        TelephonyManager telephonyManager =
            (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        ConnectivityManager connectivityManager =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Set up an analytics interface of our own.
        analytics = new AnalyticsInterface(
            queue, lifecycle, pool, locationManager, telephonyManager, connectivityManager);

        // ELAPSED_REALTIME does not wake the device, so an alarm that falls due during sleep fires
        // at the next wake. 43200000 ms = 12 × 3600 × 1000, which gives a first run 12 hours after
        // construction.
        AlarmManager alarms =
            (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // There is no "force upload" extra, so alarm-driven uploads are unforced.
        Intent intent = new Intent(context, AnalyticsService.class);
        // With request code 0 and FLAG_UPDATE_CURRENT, an equal PendingIntent is reused on each
        // construction. Setting the alarm again therefore replaces the earlier one rather than
        // adding a second.
        PendingIntent pending =
            PendingIntent.getService(context, 0, intent,
                                     PendingIntent.FLAG_UPDATE_CURRENT);

        // Ask the service for an analytics upload every 12 hours.
        alarms.setInexactRepeating(
            AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 43200000L, 43200000L, pending);
    }

    /**
     * This returns the single interface built in the constructor.
     */
    public final AnalyticsInterface getAnalytics() {
        return this.analytics;
    }

}
