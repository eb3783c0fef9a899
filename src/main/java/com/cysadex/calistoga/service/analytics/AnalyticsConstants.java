package com.cysadex.calistoga.service.analytics;

/**
 * Private analytics constants.
 * 
 */
public final class AnalyticsConstants
{
    /** Maximum number of events to upload at once */
    public static final int MAX_BATCH_SIZE = 100;

    /* Settings for the analytics database */
    public static final String DATABASE_NAME = "analytics";
    /**
     * Raising this makes onUpgrade drop all stored analytics on the next open.
     */
    public static final int DATABASE_VERSION = 2;
}
