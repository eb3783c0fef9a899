package com.cysadex.calistoga.service.analytics;

import android.database.sqlite.SQLiteCursor;

/**
 * The store of analytics events awaiting upload.
 */
public interface AnalyticsDbAdapter
{
    /** Store an event with its parameters; returns the event's row id. */
    long addEvent( AnalyticsEvent event );

    /** One row per parameter of the oldest batch of events; the caller closes it. */
    SQLiteCursor queryPendingEvents();

    /** Delete the events with ids up to and including lastId. */
    void deleteEventsUpTo( long lastId );

    /** The number of stored events. */
    int countEvents();

    /** Close the database if it is open. */
    void close();

    /** Write every stored event to the log. */
    void dump();

    void beginTransaction();

    void endTransaction();

    void setTransactionSuccessful();
}
