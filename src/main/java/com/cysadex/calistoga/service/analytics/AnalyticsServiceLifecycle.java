package com.cysadex.calistoga.service.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.SystemClock;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.ThreadSafeObjectPool;

import java.util.concurrent.BlockingQueue;

/**
 * Binds the analytics service when needed and tracks the connection to it.
 * 
 *
 */
final class AnalyticsServiceLifecycle
{        
    Context context;
    
    BlockingQueue queue;
    ThreadSafeObjectPool pool;
    
    // The service to which we are connected, or null.  
    AnalyticsService service;
    
    // The service connection used to connect to the service, or null
    ServiceConnection connection;
    
    // Timer - used to release the service if we don't need it for a while
    Runnable releaseTask = new IdleCheckTask( this );
    Handler handler = new Handler();
    
    // Time of the most recent request for the service
    long bindStartTime;
    
    public AnalyticsServiceLifecycle( Context context, BlockingQueue queue, ThreadSafeObjectPool pool )
    {
        // The application context is kept so that a long-lived binding holds no Activity.
        this.context = context.getApplicationContext();
        
        // Cache the essential service details
        this.queue = queue;
        this.pool = pool;
    }

    /**
     * Schedules the release check to run in a minute.
     */
    static void scheduleRelease( AnalyticsServiceLifecycle lifecycle )
    {
        // 60000 ms is one minute. Each call posts another run of releaseTask; earlier posts are
        // not removed.
        lifecycle.handler.postDelayed( lifecycle.releaseTask, 60000L );
    }

    /**
     * Make sure that we're bound to the service
     */
    public final void ensureBound()
    {
        // Recorded on every call, including when already bound, so it tracks the latest request
        // rather than the first bind.
        bindStartTime = SystemClock.elapsedRealtime();
        // A non-null service means bound. A non-null connection with no service means a bind is
        // pending. Both null means unbound.
        if ( service != null )
        {
            // We are bound, so just ask the service to process the queue, and check in a minute
            // whether it can be released
            service.scheduleQueueProcessing();
            scheduleRelease( this );
        }
        else if ( connection != null )
        {
            // Binding is already in progress
            Logger.info( "AnalyticsServiceLifecycle", "Still waiting for service to bind" );
        }
        else
        {
            // This is a first message, bind to the service
            Logger.info( "AnalyticsServiceLifecycle", "Binding the service" );
            Intent i = new Intent( context, AnalyticsService.class );
            connection = new AnalyticsServiceConnection( this );
            boolean bound = false;
            try
            {
                bound = context.bindService( i, connection, Context.BIND_AUTO_CREATE );
            }
            finally
            {
                // Runs whether bindService returned false or threw. Clearing connection lets the
                // next call try to bind again; a thrown exception still reaches the caller.
                if ( !bound )
                {
                    // We won't receive any call backs - we'll have to deal with this ourselves.
                    Logger.warning( "AnalyticsServiceLifecycle", "Failed to bind service" );
                    connection = null;
                }
            }
        }
    }
}
