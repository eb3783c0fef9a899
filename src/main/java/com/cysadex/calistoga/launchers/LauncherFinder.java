package com.cysadex.calistoga.launchers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.util.Logger;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Encapsulates the mechanism for finding launchers via the package manager.
 *
 */
public abstract class LauncherFinder
{
    protected final PackageManager packageManager;
    private final FrontendContext activity;
    /**
     * Splits on commas with any surrounding whitespace, so "a , b,c" gives "a", "b" and "c".
     */
    private static final Pattern separatorPattern = Pattern.compile("\\s*,\\s*");

    public LauncherFinder(FrontendContext context)
    {
        activity = context;
        packageManager = activity.getPackageManager();
    }

    /**
     * Given a metadata key, get the corresponding string metadata entry
     * from an XML resource.  If the target context is not provided (i.e.,
     * is null), resources will not be looked up.
     * @param target Context wrapping the package to seek in, or null.
     * @param resolveInfo struct providing services
     * @param key metadata key to seek
     * @return the metadata entry
     */
    private String getStringMeta(Context target, ResolveInfo resolveInfo,
                                 String key)
    {
        // If there is no metadata bundle, the NullPointerException is caught and null is returned.
        String result = null;
        try
        {
            Bundle bundle = getMetaData(resolveInfo);
            if (target != null)
            {
                // The entry may be a string resource id; 0 means it isn't, so the literal string
                // value is read instead.
                int resourceId = bundle.getInt(key);
                if (resourceId != 0)
                {
                    return target.getString(resourceId);
                }
            }
            result = bundle.getString(key);
        }
        catch (NullPointerException e)
        {
            // No metadata to read.
        }
        return result;
    }

    /**
     * Get the metadata corresponding to a given key from an XML resource.
     *
     * It is valid for the key not to be present without error.
     */
    private boolean getBooleanMeta(ResolveInfo resolveInfo, String key, boolean defaultValue)
    {
        boolean result = false;
        try
        {
            // A missing bundle ends up in the catch below.
            if (getMetaData(resolveInfo).containsKey(key))
            {
                result = getMetaData(resolveInfo).getBoolean(key);
            }
        }
        catch (NullPointerException e)
        {
            // No metadata to read.
        }
        return result;
    }

    /**
     * Given a metadata key, get the corresponding string array metadata entry
     * from an XML resource.
     * @param resolveInfo struct providing services
     * @param key metadata key to seek
     * @return the metadata entry
     */
    private String[] getStringArrayMeta(ResolveInfo resolveInfo, String key)
    {
        // This is really a comma-separated string pretending to be a list of them.
        String listRes = getStringMeta(null, resolveInfo, key);
        return listRes != null ? separatorPattern.split(listRes) : new String[0];
    }

    /**
     * Creates a launcher from a ResolveInfo object.
     * @param resolveInfo activity, service, etc. to grill
     * @return a launcher for this item
     */
    private AbstractLauncher createLauncher(ResolveInfo resolveInfo)
    {
        // Stays null when the package lacks a valid API key or the INTERNET permission;
        // findLaunchers drops nulls.
        AbstractLauncher launcher = null;

        String className = getClassName(resolveInfo);
        Logger.verbose("LauncherFinder", "found " + className);

        String launcherPackage = getLauncherPackage(resolveInfo);
        if (!activity.getHelper().hasValidApiKey(launcherPackage))
        {
            Logger.warning("LauncherFinder", launcherPackage + " does not have a valid API key");
        }
        else if (packageManager.checkPermission(android.Manifest.permission.INTERNET, launcherPackage) == PackageManager.PERMISSION_DENIED)
        {
            // The launcher does not have internet permission so cannot be used as a button.
            Logger.warning("LauncherFinder", className + " in " + launcherPackage
                                        + " cannot act as a button as it does not have permission " + android.Manifest.permission.INTERNET);
        }
        else
        {
            Context target = activity;
            // Resource ids in another package's metadata only resolve against that package's own
            // context.
            if (!activity.getPackageName().equals(launcherPackage))
            {
                try
                {
                    target = activity.createPackageContext(launcherPackage, 0);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }
            }
            String name = (String) resolveInfo.loadLabel(packageManager);
            Drawable drawable = resolveInfo.loadIcon(packageManager);
            String message = getStringMeta(target, resolveInfo,
                                                       "message");
            String confirm = getStringMeta(target, resolveInfo,
                                                       "confMsg");
            int defaultLocation = getDefaultLocation(resolveInfo);
            int buttonType = getButtonType(resolveInfo);

            Logger.verbose("LauncherFinder", "(deprecated) auth Msg is " + message);
            Logger.verbose("LauncherFinder", "confirm Msg is " + confirm);
            Logger.verbose("LauncherFinder", "default location " + defaultLocation);

            // Targets this exact component, with the action supplied by the subclass.
            Intent intent = new Intent(getAction());
            intent.setClassName(launcherPackage, className);
            Logger.verbose("LauncherFinder", "intent is " + intent);
            launcher = buildLauncher(activity, name, message, drawable, confirm, intent, defaultLocation, buttonType);

            // Retrieve the required msg and mime types into arrays.
            String[] msg_types = getStringArrayMeta(resolveInfo, "required msg type");
            String[] mime_types = getStringArrayMeta(resolveInfo, "required mime type");

            // Each msg type must be supported before we can use this button.
            for (String msg_type : msg_types)
            {
                Logger.verbose("LauncherFinder", "Required msg: <" + msg_type + ">");
                launcher.addMessageType(msg_type);
            }

            // Each mime type must be supported before we can use this button.
            for (String msg_type : mime_types)
            {
                Logger.verbose("LauncherFinder", "Required mime: <" + msg_type + ">");
                launcher.addMimeType(msg_type);
            }

            // Mark this button as being one-way capable.
            boolean isOneWayCapable = getBooleanMeta(resolveInfo, "one way capable", false);
            if (isOneWayCapable)
            {
                Logger.verbose("LauncherFinder", "Launcher is one-way capable");
                launcher.markAlrodorRemote(true);
            }

            // Mark this button as being for non Alrodor-enabled remotes only.
            boolean forNonAlrodorOnly = getBooleanMeta(resolveInfo, "non alrodor only", false);
            if (forNonAlrodorOnly)
            {
                Logger.verbose("LauncherFinder", "Launcher is for non-alrodor only");
                launcher.markInstallable(true);
            }

            // Optional SMS text.
            String remoteName = getStringMeta(target, resolveInfo,
                                                      "sms text");
            if (remoteName != null)
            {
                Logger.verbose("LauncherFinder", "SMS text " + remoteName);
                launcher.setRemoteName(remoteName);
            }

            // "Outside call only" is recorded through the web-supported flag.
            boolean isOutcallOnly = getBooleanMeta(resolveInfo, "outside call only", false);
            if (isOutcallOnly)
            {
                Logger.verbose("LauncherFinder", "Launcher only used outside of calls");
                launcher.setWebSupported(true);
            }
        }
        return launcher;
    }

    private int getDefaultLocation(ResolveInfo resolveInfo)
    {
        // -1 when there is no metadata or no "default location" key.
        int defaultLocation = -1;
        try
        {
            if (getMetaData(resolveInfo).containsKey("default location"))
            {
                defaultLocation = getMetaData(resolveInfo).getInt("default location");
            }
        }
        catch (NullPointerException e)
        {
            // No metadata to read.
        }
        return defaultLocation;
    }

    /**
     * Action set on the launch intent built for each component found.
     */
    protected abstract String getAction();

    /**
     * Get the source for the launcher intent.
     * @param resolveInfo that describes the source
     * @return the package
     */
    protected abstract String getLauncherPackage(ResolveInfo resolveInfo);

    /**
     * Get the name of the class for the launcher
     * @param resolveInfo that describes the source
     * @return the class name
     */
    protected abstract String getClassName(ResolveInfo resolveInfo);

    /**
     * Find the button type.
     * @param resolveInfo that describes the source
     * @return the button type.
     */
    protected abstract int getButtonType(ResolveInfo resolveInfo);

    /**
     * Gets the metadata bundle of the resolved component.
     *
     * @param resolveInfo struct representing an activity, service, etc
     * @return a bundle describing the launcher
     */
    protected abstract Bundle getMetaData(ResolveInfo resolveInfo);

    /**
     * Given this Intent, find the entities that service it.
     *
     * @param searchIntent
     * @return List of resolve infos.
     */
    protected abstract List queryLaunchers(Intent searchIntent);

    /**
     * build an abstractlauncher which can be used to actually take the action
     * represented by the launcher we found.
     *
     * @param context that will be called back
     * @param title of the launcher, to go in the button
     * @param msg auth message
     * @param icon what to attach to the button
     * @param confirmMessage what the user must agree to
     * @param intent what allows us to connect
     * @param defaultLocation default location of the button
     * @param buttonType type of the button
     * @return the launcher
     */
    protected abstract AbstractLauncher buildLauncher(
        FrontendContext context, String title, String msg,
        Drawable icon, String confirmMessage,
        Intent intent, int defaultLocation, int buttonType);

    /**
     * Intent used to query the package manager for candidate components.
     */
    protected abstract Intent getSearchIntent();

    /**
     * Finds launchers and adds them to the given list.
     *
     * @param addTo where to toss launchers once you've found them
     */
    public final void findLaunchers(List addTo)
    {
        Intent searchIntent = getSearchIntent();
        Logger.verbose("LauncherFinder", "Search using " + searchIntent);
        final List resolveInfos = queryLaunchers(searchIntent);
        // Results keep the package manager's order; components rejected by createLauncher are
        // skipped.
        for (final Iterator i = resolveInfos.iterator(); i.hasNext();)
        {
            AbstractLauncher launcher = createLauncher((ResolveInfo) i.next());
            if (launcher != null)
            {
                addTo.add(launcher);
            }
        }
    }
}
