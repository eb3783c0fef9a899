package com.cysadex.calistoga.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;

/**
 * Service connection used by the call screen overlay manager; it only logs
 * connection events.
 */
final class OverlayConnection implements ServiceConnection
{

    private OverlayManager overlay;


    /**
     * The manager is stored, but both callbacks below only log.
     */
    OverlayConnection(OverlayManager manager)
    {
        this.overlay = manager;
    }


    /**
     * The binder is not kept; the binding exists only to keep the overlay service created.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service)
    {
        Logger.verbose("CallScreenOverlayManager", "onServiceConnected");
    }

    /**
     * Only logs; OverlayManager keeps its own bound flag until onKilled unbinds.
     */
    @Override
    public void onServiceDisconnected(ComponentName name)
    {
        Logger.verbose("CallScreenOverlayManager", "onServiceDisconnected");
    }

}
