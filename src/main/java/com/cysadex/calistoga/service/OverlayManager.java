package com.cysadex.calistoga.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;

import com.cysadex.calistoga.util.Logger;

/**
 * Starts the call screen overlay (as a service or an activity) when the
 * connection mode changes, and broadcasts the exit when killed.
 */
public final class OverlayManager
{
    /**
     * One shared exit intent; its extras are replaced on every onKilled.
     */
    private static final Intent exitIntent = new Intent("com.alrodor.EXIT");
    private static final IntentFilter exitFilter = new IntentFilter("com.alrodor.EXIT");

    private boolean serviceMode;
    private boolean bound;
    private Intent connectionIntent = null;
    private int connectionMode = -1;

    private final Context app;
    private final ServiceState2 modeNotifier;
    private final ServiceConnection serviceConnection = new OverlayConnection(this);
    private String coveredTask;


    OverlayManager(final ServiceContext context)
    {
        app = context;
        modeNotifier = ServiceState2.getInstance();
        
        // Remove any sticky exit broadcasts.
        while (true)
        {
            Intent exitStatusIntent = app.registerReceiver(null, exitFilter);
            if (exitStatusIntent == null)
            {
                break;
            }

            app.removeStickyBroadcast(exitStatusIntent);
        }
    }


    public synchronized Intent getConnectionIntent()
    {
        return connectionIntent;
    }


    /**
     * The mode is remembered even when no intent is set yet. A later call with that same mode then
     * does nothing, even after setConnectionIntent.
     */
    public synchronized void setConnectionMode(final int mode)
    {
        if ((connectionMode != mode) && (connectionIntent != null))
        {
            Logger.verbose("CallScreenOverlayManager", "Connection mode has changed to " + mode);

            modeNotifier.setState(mode);
            connectionIntent.putExtra("com.alrodor.connection_mode", mode).putExtra(
                            "com.alrodor.COVERED_TASK", coveredTask);

            if (serviceMode)
            {
                // Binds only once; the service is still started on every mode change.
                if (!bound && serviceMode)
                {
                    bound = app.bindService(connectionIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
                app.startService(connectionIntent);
            }
            else
            {
                app.startActivity(connectionIntent);
            }

            // Mode 0 also broadcasts com.alrodor.ACTIVE after the overlay is started.
            if (mode == 0)
            {
                Intent activeIntent = new Intent("com.alrodor.ACTIVE");
                Logger.verbose("CallScreenOverlayManager", "Broadcasting intent " + activeIntent);
                app.sendBroadcast(activeIntent);
            }
        }
        
        connectionMode = mode;
    }


    /**
     * Nothing is launched here; the intent is used on the next mode change.
     */
    public synchronized void setConnectionIntent(final Intent intent, final boolean serviceMode)
    {
        Logger.verbose("CallScreenOverlayManager", "Conn change activity intent " + intent);
        connectionIntent = intent;
        this.serviceMode = serviceMode;
    }

    public synchronized void onKilled(Bundle extras)
    {
        Logger.warning("CallScreenOverlayManager", "killed");

        Logger.info("CallScreenOverlayManager", "exiting - and sending exit broadcast");
        modeNotifier.setState(4);

        if (serviceMode)
        {
			if (bound)
			{
				// unbindService throws IllegalArgumentException when the connection is not
				// registered; that case is ignored.
				try
				{
					app.unbindService(serviceConnection);
					bound = false;
				}
				catch (IllegalArgumentException e)
				{
					// The service was not bound.
				}
			}
            
            app.stopService(connectionIntent);
        }

        // Extras are replaced, not merged, so none remain from an earlier exit.
        exitIntent.replaceExtras(extras);
        // Sticky, so receivers registering later still see the exit until it is removed.
        app.sendStickyBroadcast(exitIntent);
    }


    public synchronized void setCoveredTask(String coveredTask)
    {
        this.coveredTask = coveredTask;
    }


    public synchronized boolean isServiceMode()
    {
        return serviceMode;
    }
}
