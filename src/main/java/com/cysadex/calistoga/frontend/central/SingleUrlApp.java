/*
 * An App that installs as a button row in the web plugin repository, keyed by its id written as a
 * string. loadFromJson fills the five extra fields, and fillRow copies them into row slots.
 * openMarket inserts the row together with the icon bytes read from the saved icon file.
 * isInstalled and uninstall look up or delete by the same id string.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.ContentValues;
import android.content.Context;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.launchers.web.WebPluginDatabase;
import com.cysadex.calistoga.launchers.web.WebPluginRepository;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public final class SingleUrlApp extends App {
    private String authMsg;
    private String confMsg;
    private String url;

    public boolean inclLocation;
    public boolean inclNumbers;

    private byte[] readIconBytes(Context ctx) throws IOException {
        try {
            // Uses the file name AppListRefreshTask saves icons under; a failure is logged and
            // rethrown so that openMarket returns FAILED.
            return FileUtils.readAll(ctx.openFileInput(IconFiles.iconFileName(id)));
        } catch (IOException e) {
            Logger.error("SharedSessionApp", "Failed to open icon file");
            throw e;
        }
    }

    @Override
    protected InstallResult openMarket(CentralContext context) {
        WebPluginRepository launcher = context.newLauncher();

        try {
            int buttonType = parseType(type);

            ContentValues button = new ContentValues();
            // Appending an empty string gives the decimal id, so 42 becomes "42", the same key
            // isInstalled and uninstall use.
            String appIdString = id + "";

            button.put("name", appIdString);
            button.put("label", name);

            button.put("type", buttonType);
            button.put("auth_msg", authMsg);
            button.put("conf_msg", confMsg);
            button.put("incl_location", inclLocation);
            button.put("incl_numbers", inclNumbers);
            button.put("data1", url);

            button.put("button", readIconBytes(context));
            Logger.verbose("SharedSessionApp", button + "");

            try {
                launcher.insert(button);
            } finally {
                launcher.close();
            }

            Analytics.logEvent("Installed button", "button id", appIdString, "button name", name);

        } catch (Exception e) {
            Logger.error("SharedSessionApp", "exception in onSuccess", e);
            return InstallResult.FAILED;
        } finally {
            launcher.close();
        }

        return InstallResult.COMPLETE;
    }

    @Override
    protected void loadFromJson(JSONObject obj) throws JSONException {
        authMsg = obj.getString("auth_msg");
        confMsg = obj.getString("conf_msg");
        url = obj.getString("url");
        inclNumbers = obj.getBoolean("incl_numbers");
        // The JSON key is incl_loc, not incl_location. A missing key or a non-boolean value makes
        // getBoolean throw, and the JSONException propagates to the caller.
        inclLocation = obj.getBoolean("incl_loc");
    }

    @Override
    protected final void fillRow(Object[] row) {
        // Slot 12 holds inclNumbers and slot 13 holds inclLocation, the reverse of the field
        // declaration order.
        row[9] = authMsg;
        row[10] = confMsg;
        row[11] = url;
        row[12] = inclNumbers;
        row[13] = inclLocation;
    }

    @Override
    public InstallResult uninstall(CentralContext context) {
        WebPluginRepository launcher = new WebPluginDatabase(context);
        launcher.deleteByName(id + "");
        launcher.close();
        // Returns COMPLETE without checking the result of the delete.
        return InstallResult.COMPLETE;
    }

    @Override
    public boolean isInstalled(CentralContext context) {
        WebPluginRepository launcher = context.newLauncher();
        try {
            return launcher.exists(id + "");
        } finally {
            launcher.close();
        }
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof SingleUrlApp) {
            SingleUrlApp o = (SingleUrlApp) other;
            // Two instances are equal when their toValues arrays match element by element.
            return Arrays.equals(toValues(), o.toValues());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return name.hashCode()
                + description.hashCode()
                + type.hashCode();
    }

    @Override
    public String toString() {
        return "SingleUrlApp [authMsg=" + authMsg + ", confMsg=" + confMsg
                + ", url=" + url + ", inclLocation=" + inclLocation
                + ", inclNumbers=" + inclNumbers + ", id=" + id + ", type="
                + type + ", owner=" + owner + ", name=" + name + ", status="
                + status + ", description=" + description + ", iconUrl="
                + iconUrl + "]";
    }
}
