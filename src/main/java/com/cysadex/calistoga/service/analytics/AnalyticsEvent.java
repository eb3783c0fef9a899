package com.cysadex.calistoga.service.analytics;

import android.location.Location;
import android.telephony.CellLocation;

/** The representation of an analytics event in memory. Includes:
 * <p>
 * <ul>
 * <li> the event name
 * <li> optional arguments
 * <li> the session, context and device state when it was filed.
 * </ul>
 */
public final class AnalyticsEvent {
    /** The time at which the event was filed, in milliseconds. */
    long timestamp;
    /** The analytics session ID */
    String sessionId;
    /** The name of the context in which the event was generated */
    String contextName;
    /** The name of this event */
    String eventName;
    /** Further information about the event */
    Object[] arguments;

    /** The last known location from the best location provider, or null. */
    Location location;

    /** The name of the network operator we're registered on. */
    String carrierName;

    /**
     * The numeric identifier (MCC and MNC) of the network operator we're
     * registered on.
     */
    String networkOperator;

    /**
     * The current data connection type.
     * <ul><li> "none" ; no connection.
     * <li> "unknown" ; a connection with no type name.
     * <li> otherwise the type name of the active network.</ul> */
    String networkType;

    /** The phone's current cell location on the network. */
    CellLocation cellLocation;

    /**
     * The priority of this event, or -1 if no priority has been set.
     */
    int priority;
}
