package com.cysadex.calistoga.service.analytics;

import com.cysadex.calistoga.util.Logger;

/**
 * Implements Runnable to dump the analytics database to log.  This is used by
 * the analytics service.
 * 
 */
public final class AnalyticsDumpTask
    implements Runnable
{
    private AnalyticsService service;
    
    public AnalyticsDumpTask( AnalyticsService service )
    {
        this.service = service;
    }
    
    @Override
    public final void run()
    {
        Logger.info( "AnalyticsService", "Running dump task" );
        // Only logs the stored events; nothing is deleted, so a dump does not change what the next
        // upload sends.
        service.database.dump();
        Logger.info( "AnalyticsService", "Dump task complete" );
    }
}
