/*
 * Adds a launch mode to HandlerInfo. With mode 1, the Intent flags from getFlags gain
 * FLAG_ACTIVITY_SINGLE_TOP on top of the base class's FLAG_ACTIVITY_NEW_TASK. The handler flags
 * given to the constructor are left untouched.
 */
package com.cysadex.calistoga.handler;

import android.content.Intent;

import com.cysadex.calistoga.service.ServiceContext;

/**
 * Subclass of HandlerInfo that adds the ability to set the FLAG_ACTIVITY_SINGLE_TOP
 *
 * @see HandlerInfo
 */

public class FlaggedHandlerInfo extends HandlerInfo
{
    /**
     * Constructor.
     * 
     * @param service This service
     * @param action The action that this handler is registered for
     * @param packageName The basename of the package to which we should delegate that action
     * @param className The basename of the class to which we should delegate that action
     * @param type The data MIME type, or null if this handler handles everything
     * @param flags Flags qualifying this handler
     * @param mode When 1, FLAG_ACTIVITY_SINGLE_TOP is added to the flags
     */
    public FlaggedHandlerInfo(ServiceContext service, String action, String packageName, String className, String type, int flags, int mode)
    {
        super(service, action, packageName, className, type, flags);
        this.mode = mode;
    }
    
    /**
     * Stores the flags that will appear in the Intent prior to delivery
     * @return flags to add to the call
     */
    @Override
    public final int getFlags()
    {
        int flags = super.getFlags();
        // Any mode other than 1 leaves the base flags. For example, mode 1 yields NEW_TASK |
        // SINGLE_TOP, while mode 0 yields only NEW_TASK.
        if (this.mode == 1)
        {
            flags |= Intent.FLAG_ACTIVITY_SINGLE_TOP;            
        }
        return flags;
    }
        
    // private final data
    private final int mode;
}
