package com.cysadex.calistoga.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/**
 * Get the icon for a component.
 *
 */
public final class ComponentIconUtils {
    /**
     * Get the icon for the component, either an activity or service.
     *
     * @param context the application context to use to find the component
     * @param compName the component to look for
     * @return the drawable or null if not found.
     */
    public static Drawable getComponentIcon(final Context context, ComponentName compName) {
        Drawable drawable = null;
        PackageManager pm = context.getPackageManager();
        try {
            // Tries an activity first. A service with the same name is only consulted if no such
            // activity exists.
            drawable =  pm.getActivityIcon(compName);
        } catch (PackageManager.NameNotFoundException e) {
            // it might be a service
            try {
                // A component that is neither an activity nor a service yields null.
                drawable = pm.getServiceInfo(compName, 0).loadIcon(pm);
            } catch (PackageManager.NameNotFoundException f) {
                // all invalid components have no icon
            }
        }
        return drawable;
    }
}
