/*
 * When the service binds, casts the binder to AnalyticsBinder, asks the bound service to schedule
 * its dump task, and then hands a FinishActivityPoster wrapping this connection to
 * AnalyticsService.execute so the activity is finished from the service's thread. A disconnect is
 * only logged.
 */
package com.cysadex.calistoga.service.analytics;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;

/** Connection used by AnalyticsDumpActivity to ask the service for a dump */
final class AnalyticsDumpServiceConnection implements ServiceConnection
{
    final AnalyticsDumpActivity activity;
    AnalyticsDumpServiceConnection( AnalyticsDumpActivity activity )
    {
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected( ComponentName name,
            IBinder service )
    {
        // The cast expects the service's own AnalyticsBinder; any other IBinder would throw
        // ClassCastException here.
        Logger.info( "AnalyticsDumpActivity", "Bound the analytics service, asking it to dump the log");
        ( (AnalyticsBinder) service ).service.scheduleDumpTask();
        // Finish the activity from the AnalyticsService's thread
        AnalyticsService.execute( new FinishActivityPoster( this ) );
    }
    
    @Override
    public final void onServiceDisconnected( ComponentName name )
    {
        Logger.warning( "AnalyticsDumpActivity", "Service disconnected");
    }    
}
