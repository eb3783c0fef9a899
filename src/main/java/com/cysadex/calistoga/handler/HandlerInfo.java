/*
 * Holds a delegate component, an Intent action, a MIME type and a bit set of handler flags. The
 * stored flags answer hasPrimaryFlag and allowsReuse. getFlags separately supplies Intent launch
 * flags, which subclasses may extend. addPhoneNumbers adds the numbers from ContactDetails to an
 * Intent only for packages holding READ_PHONE_STATE.
 */
package com.cysadex.calistoga.handler;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.ServiceContext;

/**
 * Base class for handler info. Stores the component, action, type and flags
 * of a handler.
 */

public abstract class HandlerInfo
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
     */
    public HandlerInfo(ServiceContext service, String action, String packageName, String className, String type, int flags)
    {
        this.service = service;
        this.action = action;
        // The component is built from the package and class names as given; nothing here checks
        // that it exists.
        this.componentName = new ComponentName(packageName, className);
        this.type = type;
        this.flags = flags;
    }
    
    /**
     * Gets the ComponentName of the handler.
     * 
     * @return The ComponentName of the handler.
     */
    public final ComponentName getComponentName()
    {
        return componentName;
    }
    
    /**
     * Utility function that adds the local and remote number as extras, if
     * the handler's package may read the phone state.
     * 
     * @param intent The Intent to add the data to.
     */
    final public void addPhoneNumbers(Intent intent)
    {
        // The permission is checked for the handler's package, not this app, so the numbers only
        // reach packages granted READ_PHONE_STATE.
        if (this.service.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", 
                componentName.getPackageName()) == PackageManager.PERMISSION_GRANTED)
        {
            intent.putExtra("com.alrodor.local_number", ContactDetails.getLocalNumber());
            intent.putExtra("com.alrodor.remote_number", ContactDetails.getRemoteNumber());
        }
    }

    /**
     * Gets the Intent type to match.
     * 
     * @return The Intent type to match.
     */
    final public String getType()
    {
        return type;
    }

    /**
     * Getter - is the primary flag (bit 1) set for this handler?
     */
    final public boolean hasPrimaryFlag()
    {
        // Example: flags 3 gives true here and false from allowsReuse, while flags 1 gives true
        // from both.
        return (this.flags & 1) == 1;
    }

    /**
     * Tests whether we're allowed to save the result of this handler's
     * resolution (the no-reuse flag, bit 2, is not set).
     * 
     * @return true if we should decide if we ought to save this handler's 
     *          results, false if not.
     */
    final public boolean allowsReuse()
    {
        return (this.flags & 2) != 2;
    }
    
    /**
     * Get the flags for this HandlerInfo
     * @return the flags
     */
    public int getFlags()
    {
        // Independent of the stored handler flags: every launch gets FLAG_ACTIVITY_NEW_TASK, which
        // starting an activity from a non-activity context requires.
        return Intent.FLAG_ACTIVITY_NEW_TASK;
    }
    
    private final ComponentName componentName;
    private ServiceContext service;
    private final String action;
    private final String type;
    private final int flags;
}
