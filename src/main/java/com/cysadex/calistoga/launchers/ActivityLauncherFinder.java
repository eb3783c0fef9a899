/*
 * Supplies the activity-specific hooks LauncherFinder needs. It queries the package manager for
 * activities answering com.alrodor.ACTIVITY in the ALRODOR category. It then reads each match's
 * package, class name and metadata from its activityInfo and wraps every accepted match in a
 * DirectActivityLauncher. LauncherFinder.findLaunchers calls these hooks in turn.
 */
package com.cysadex.calistoga.launchers;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.FrontendContext;

import java.util.List;

/**
 * Loads activities. To become launchers, activities must match an intent of:
 *  action "com.alrodor.ACTIVITY"
 *  category "com.alrodor.category.ALRODOR".
 *
 */
public final class ActivityLauncherFinder extends LauncherFinder
{
    public ActivityLauncherFinder(FrontendContext activity)
    {
        super(activity);
    }

    @Override
    protected final AbstractLauncher buildLauncher(
        FrontendContext context, String name, String msg, Drawable icon,
        String confirm, Intent intent, int defaultLocation, int buttonType)
    {
        // The button id is the component in short flattened form: package com.example with class
        // com.example.Foo gives "com.example/.Foo". Null is passed where the message would go.
        return new DirectActivityLauncher(context, intent.getComponent().flattenToShortString(),
                                          name, null, icon, confirm, intent, defaultLocation, buttonType);
    }

    @Override
    protected final List queryLaunchers(Intent searchIntent)
    {
        // GET_META_DATA is required for activityInfo.metaData to be filled in; without it every
        // metadata lookup in LauncherFinder would find nothing and use its fallback.
        return packageManager.queryIntentActivities(
            searchIntent, PackageManager.GET_META_DATA);
    }

    @Override
    protected final String getAction()
    {
        return "com.alrodor.ACTIVITY";
    }

    @Override
    protected final String getLauncherPackage(ResolveInfo resolveInfo)
    {
        return resolveInfo.activityInfo.packageName;
    }

    @Override
    protected final String getClassName(ResolveInfo resolveInfo)
    {
        return resolveInfo.activityInfo.name;
    }

    @Override
    protected final int getButtonType(ResolveInfo resolveInfo)
    {
        // Every activity launcher gets button type 0.
        return 0;
    }

    @Override
    protected final Bundle getMetaData(ResolveInfo resolveInfo)
    {
        return resolveInfo.activityInfo.metaData;
    }

    /** The magic spell which enumerates activities of interest */
    public static final Intent activityIntent = new Intent("com.alrodor.ACTIVITY")
    .addCategory("com.alrodor.category.ALRODOR");

    @Override
    protected final Intent getSearchIntent()
    {
        // The single static intent is shared by all callers, so it must not be modified by them.
        return activityIntent;
    }

}
