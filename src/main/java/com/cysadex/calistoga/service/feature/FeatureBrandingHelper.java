/*
 * Re-grants the brand's free included product whenever the installed version name differs from the
 * "LastVersion" recorded in the private "FeatureManager" preferences. The refresh initializes
 * FeatureManager, calls resetFeatures(2), adds the BRAND_INCLUDED_PRODUCT string with
 * addProduct(..., 2), and then records the new version name.
 */
package com.cysadex.calistoga.service.feature;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

public final class FeatureBrandingHelper
{
    // Grant free branded features the app needs if the app has been updated.
    static void refreshBrandedFeatures(Context context)
    {
        // If our version number has changed since last time we ran this, reset and re-add
        // our branded features.
        Logger.info("FeatureDbBrandingHelper", "Checking if free branded features are out of date");
        String appVersion = getAppVersionName(context);
        SharedPreferences prefs = context.getSharedPreferences("FeatureManager", Context.MODE_PRIVATE);
        String oldAppVersion = prefs.getString("LastVersion", null);

        // Stored "1.0" with installed "1.1" triggers a refresh, and equal strings skip it; a first
        // run with nothing stored also refreshes.
        if ((appVersion == null) || (oldAppVersion == null) || (!appVersion.equals(oldAppVersion)))
        {
            Logger.info("FeatureDbBrandingHelper", "Updating free branded features");
            String featuresToUnlock = context.getString(R.string.BRAND_INCLUDED_PRODUCT);

            // Reset the branded features and add the brand's included product
            FeatureManager map = FeatureManager.init(context);
            map.resetFeatures(2);
            if (featuresToUnlock != null)
            {
                map.addProduct(featuresToUnlock, 2);
            }

            // Update our saved version number if we've got a sensible value to store
            if (appVersion != null)
            {
                // A version name that could not be read is never saved, so the refresh then
                // repeats on every call.
                SharedPreferences.Editor editor = context.getSharedPreferences("FeatureManager", Context.MODE_PRIVATE).edit();
                editor.putString("LastVersion", appVersion);
                editor.commit();
            }
        }
    }

    /**
     * Returns null when the package manager cannot find this package, which refreshBrandedFeatures
     * treats as out of date.
     */
    private static String getAppVersionName(Context context)
    {
        PackageManager packageManager = context.getPackageManager();
        String result = null;

        try
        {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            result = packageInfo.versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            Logger.error("FeatureDbBrandingHelper", "Couldn't find our own package!", e);
        }

        return result;
    }
}
