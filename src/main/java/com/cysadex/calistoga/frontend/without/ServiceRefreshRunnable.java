/*
 * Timer task that, when run, clears the sticky exit state on the activity held by a
 * CapableCheckReceiver.
 */
package com.cysadex.calistoga.frontend.without;

/**
 * Runnable that tells the CapableCheckReceiver's activity to clear the sticky 
 * exit state.
 */
final class ServiceRefreshRunnable implements Runnable 
{
    /**
     * Constructor
     * @param service The CapableCheckReceiver whose activity is notified on timeout
     */
    ServiceRefreshRunnable(CapableCheckReceiver service) 
    {
        this.service = service;
    }

    /**
     * The function called when the timer goes off.
     * This clears the sticky exit state.
     */
    @Override
    public final void run() 
    {
        // The activity field is read at run time, not at construction, so it follows the
        // receiver's current activity.
        service.activity.clearStickyExit();
    }
    
    private CapableCheckReceiver service;
}
