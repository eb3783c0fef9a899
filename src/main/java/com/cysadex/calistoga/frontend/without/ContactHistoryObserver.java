/*
 * Content observer that refreshes a ContactHistoryFragment whenever the content it is registered
 * for changes.
 */
package com.cysadex.calistoga.frontend.without;

import android.database.ContentObserver;
import android.os.Handler;

import com.cysadex.calistoga.util.Logger;

/**
 * ContentObserver subclass to listen for changes to contact history and to 
 * reload the History tab when the data changes.
 */

final class ContactHistoryObserver extends ContentObserver
{
    private ContactHistoryFragment fragment;
    
    /**
     * Constructor.
     * @param fragment The ContactHistoryFragment that's the listener
     * @param handler A handler associated with the UI thread
     */
    ContactHistoryObserver(ContactHistoryFragment fragment, Handler handler)
    {
        // The handler decides which thread runs onChange, so passing a UI-thread handler keeps the
        // refresh on the UI thread.
        super(handler);
        
        this.fragment = fragment;
    }

    @Override
    public final void onChange(boolean selfChange)
    {
        Logger.verbose("ContactHistoryFragment", "onChange");
        
        // Changes that arrive while the fragment is detached are ignored, and selfChange is never
        // consulted.
        if (this.fragment.isAdded())
        {
            ContactHistoryFragment.refresh(this.fragment);            
        }
    }
}
