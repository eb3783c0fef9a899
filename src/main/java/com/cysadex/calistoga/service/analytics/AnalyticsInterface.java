package com.cysadex.calistoga.service.analytics;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.ThreadSafeObjectPool;

import java.util.Queue;

/**
 * This class implements the main analytics interface, enabling an
 * application to file analytics events with it.
 * <p>
 * The interface only queues up the events, rather than recording them in a
 * database.  The analytics service later moves the queued events into its
 * database, which keeps this processing off the UI thread.
 */

public final class AnalyticsInterface {
    /** The current active context. */
    private String currentContext; {currentContext = "none";}

    /** The current session name. */
    private String sessionName;

    /** The active priority override.
     * A priority of -1 indicates that no priority override has been set. */
    private int priority; { priority = -1; }

    /** The object that manages the lifecycle of the service */
    private AnalyticsServiceLifecycle lifecycle;

    /** The queue that we use to store unprocessed events. */
    private Queue eventQueue;

    /** The pool from which we allocate objects used to describe events */
    private ThreadSafeObjectPool eventPool;

    /** The criteria with which we request the current location */
    private static final Criteria locationCriteria;
    static {
        // A default Criteria sets no requirements, so getBestProvider may choose from every
        // provider.
        locationCriteria = new Criteria();
    }

    /**
     * The location manager we use to get the current location.
     */
    private LocationManager locationManager;

    /**
     * The TelephonyManager we use to get network operator information.
     */
    private TelephonyManager telephonyManager;


    /** The ConnectivityManager we use to get data network information. */
    private ConnectivityManager connectivityManager;

    /**
     * Constructor
     *
     * @param eventQueue the queue of events being asynchronously filed with
     * analytics.
     * @param lifecycle an object that manages the lifecycle of the service.
     * @param eventPool the pool from which we allocate objects used to
     * describe events
     * @param locationManager the location manager with which we'll get the
     * current location
     * @param telephonyManager the telephony manager with which we'll get the
     * network operator and cell location.
     * @param connectivityManager the connectivity manager with which we'll get
     * the current data network the device is connected to.
     */
    public AnalyticsInterface(Queue eventQueue,
                              AnalyticsServiceLifecycle lifecycle,
                              ThreadSafeObjectPool eventPool,
                              LocationManager locationManager,
                              TelephonyManager telephonyManager,
                              ConnectivityManager connectivityManager)
    {
        this.eventQueue = eventQueue;
        this.lifecycle = lifecycle;
        this.eventPool = eventPool;
        this.locationManager = locationManager;
        this.telephonyManager = telephonyManager;
        this.connectivityManager = connectivityManager;
    }

    /** The class name of the context, or "null" if there is none. */
    private static String getContextName(Context context) {
        // The literal string "null" is used so that events always carry a context name.
        return context == null ? "null" : context.getClass().getName();
    }

    // PRIORITY INTERFACE

    /**
     * Reset the priority to "unset".
     * This simply forgets any override.  It does not create an observation.
     */
    public final void resetPriority() {
        // -1 is the "unset" value that gets copied onto events.
        priority = -1;
    }

    /**
     * Set the priority of subsequent events.
     *
     * @param priority the priority of subsequent events.
     */
    public final void setPriority(int priority) {
        this.priority = priority;
    }

    // SESSION MODEL INTERFACE

    /**
     * Log the end of a context and reset the current context.
     *
     * @param context the context that has ended.
     */
    public final void endSession(Context context) {
        Logger.verbose("AnalyticsInterface", "Analytics session stopped");

        // The event is logged before the reset, so it is filed under the context that is ending.
        logEvent("Context ended",
                 "ended context", getContextName(context));
        currentContext = "none";
    }

    /**
     * Log the start of a session, and make its context the current context.
     *
     * @param context the context of this session.
     * @param name an arbitrary name for this session.
     */
    public final void startSession(Context context, String name) {
        Logger.verbose("AnalyticsInterface", "Analytics session started");
        // The session and context are set before logEvent, so the "New context" event carries the
        // new values.
        sessionName = name;
        currentContext = getContextName(context);

        logEvent("New context",
                 "new context", getContextName(context));
    }

    /**
     * Report an error.
     * This is a simple interface for developers to log an error event.
     *
     * @param message the message to log.
     * @param exception the exception, or other object, explaining the
     * circumstances.
     */
    public final void reportError(String message, Object exception) {
        // The arguments follow the same name-then-value pairing used by the session events.
        logEvent("An error occurred", "Message", message, "Exception", exception);
    }

    /**
     * Queue an event along with the current session, context, network and
     * location, and make sure the service is bound to process it.
     */
    public final void logEvent(String name, Object ... args) {
        Logger.verbose("AnalyticsInterface", "Analytics event " + name);

        // Decode the current network connection
        String radioInfo;

        // No active network gives "none", and a network with no type name gives "unknown".
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            radioInfo = "none";
        } else {
            radioInfo = networkInfo.getTypeName();
            if (radioInfo == null) {
                radioInfo = "unknown";
            }
        }

        // The event object is reused from the shared pool. Every field is overwritten below, so
        // nothing from an earlier use is left behind.
        AnalyticsEvent event = (AnalyticsEvent) eventPool.acquire();

        String sessionId = sessionName;
        String contextName = currentContext;
        // This is the numeric MCC followed by the MNC, and may be empty when the phone is not
        // registered.
        String mnc = telephonyManager.getNetworkOperator();
        String carrierName = telephonyManager.getNetworkOperatorName();
        CellLocation cellLocation = telephonyManager.getCellLocation();
        // Get the last known location from the best provider.
        String provider = locationManager.getBestProvider(locationCriteria, false);
        Location location = (provider != null ? locationManager.getLastKnownLocation(provider) : null);

        // The priority is copied at filing time, so later setPriority calls do not change this
        // event.
        int priority = this.priority;

        long time = System.currentTimeMillis();

        event.timestamp        = time;
        event.sessionId        = sessionId;
        event.contextName      = contextName;
        event.eventName        = name;
        // The varargs array is stored as passed. The service reads it later on its own thread.
        event.arguments        = args;
        event.location         = location;
        event.carrierName      = carrierName;
        event.networkOperator  = mnc;
        event.networkType      = radioInfo;
        event.cellLocation     = cellLocation;
        event.priority         = priority;

        // The service drains this queue on its executor. ensureBound makes sure a service is bound
        // to do so.
        eventQueue.add(event);
        lifecycle.ensureBound();
    }

    /**
     * Set a priority override.
     * @param priority the priority override.
     */
    public final void setPriorityOverride(int priority) {
            // This has the same effect as setPriority.
            this.priority = priority;
    }
}
