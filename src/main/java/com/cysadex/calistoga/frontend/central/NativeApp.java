/*
 * Holds an app delivered as a native Android package. App.fromJson picks this class for types
 * starting with "android" and calls loadFromJson to read the package name. That name then drives
 * the uninstall and market intents, the installed check and column 14 of the database row.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeApp extends App {
    private String packageName;

    /* (non-Javadoc)
     * @see com.cysadex.calistoga.frontend.central.App#loadFromJson(org.json.JSONObject)
     */
    @Override
    protected final void loadFromJson(JSONObject json) throws JSONException {
        // getString throws JSONException when "package_name" is absent, which makes App.fromJson
        // fail for this app.
        packageName = json.getString("package_name");
    }

    /* (non-Javadoc)
     * @see com.cysadex.calistoga.frontend.central.App#uninstall(CentralContext)
     */
    @Override
    public final InstallResult uninstall(CentralContext origin) {
        // For example, package "com.example.game" gives "package:com.example.game", the URI form
        // that ACTION_DELETE takes.
        String uri = "package:" + packageName;
        Logger.info("NativeApp", "Opening app uninstall screen: " + uri);
        Intent marketIntent =
                new Intent(Intent.ACTION_DELETE, Uri.parse(uri));
        origin.startActivity(marketIntent);
        // The uninstall screen runs in another activity, so its outcome is not known here and the
        // result is reported as asynchronous.
        return InstallResult.ASYNCHRONOUS;
    }

    /* (non-Javadoc)
     * @see com.cysadex.calistoga.frontend.central.App#openMarket(CentralContext)
     */
    @Override
    protected final InstallResult openMarket(CentralContext origin) {
        String uri = "market://details?id=" + packageName;
        Logger.info("NativeApp", "Opening link to market: " + uri);
        Intent marketIntent =
                new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        origin.startActivity(marketIntent);
        return InstallResult.ASYNCHRONOUS;
    }

    @Override
    public final boolean isInstalled(CentralContext origin) {
        try {
            // getApplicationInfo throws NameNotFoundException for a package not on the device, and
            // that path falls through to false.
            return origin.getPackageManager().getApplicationInfo(packageName, 0)
                    != null;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return false;
    }

    @Override
    protected final void fillRow(Object[] row) {
        // Index 14 is "packageName" in App.columnNames; App.toValues fills indexes 0 to 8 before
        // calling this.
        row[14] = packageName;
    }
}
