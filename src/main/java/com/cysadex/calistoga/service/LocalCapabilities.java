package com.cysadex.calistoga.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.cysadex.calistoga.util.AppInfo;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.WorkaroundFactory;
import com.alrodor.client.R;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON description of this client's capabilities.
 */
public final class LocalCapabilities
{
    private final ServiceContext context;

    public LocalCapabilities(final ServiceContext context)
    {
        super();
        this.context = context;
    }

    /**
     * @return the capabilities as a JSON string.
     */
    public String buildCapabilitiesString()
    {
        // A JSONException is logged and the fields added so far are still returned, so this method
        // never throws for JSON errors.
        JSONObject jsonObj = new JSONObject();

        try
        {
            jsonObj.put("version",
                            AppInfo.getPackageInfo(context).versionCode);
            jsonObj.put("client_id",
            		context.getString(R.string.BRAND_CLIENTINFO_CLIENT_ID));
            WorkaroundFactory workaround = context.getSettings();
            JSONArray mimeTypesArray = new JSONArray();
            // Video is listed as excluded only on devices that need the workaround.
            if (!workaround.requiresWorkaround())
            {
                mimeTypesArray.put("video");
            }

            // Check whether there are handlers for vCards on this device.
            PackageManager packageManager = context.getPackageManager();
            Intent vCardIntent = new Intent(Intent.ACTION_VIEW);
            vCardIntent.setType("text/x-vcard");
            List<ResolveInfo> receivers = packageManager.queryIntentActivities(vCardIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);
            // A null or empty result both mean that no activity can view a vCard.
            boolean noVCardHandler = (receivers == null || receivers.size() <= 0);
            if (noVCardHandler)
            {
                // vCards are excluded when nothing on the device can open them.
                mimeTypesArray.put("text/x-vcard");
            }

            jsonObj.put("excludedMimeTypes", mimeTypesArray);
            // Both handler lists are read from the handler hub at call time.
            jsonObj.put("pluginMimeTypes", new JSONArray(context.getHandlerHub().getHandledTypes()));
            jsonObj.put("msgTypes", new JSONArray(context.getHandlerHub().getHandlerTypes()));
            // This is false when no remote party has been set.
            jsonObj.put("remoteTrusted",
                            ContactDetails.isAuthContacts(context));
        }
        catch (JSONException exception)
        {
            Logger.error("LocalCapabilities", "buildCapabilitiesString", exception);
        }

        return jsonObj.toString();
    }

}
