/*
 * Answers SDK query calls for a bound client. Five methods read the shared RemoteCapabilities
 * instance and fall back to false, null or zero when there is none; the others read a preference,
 * the email setting or the service state.
 */
package com.cysadex.calistoga.service;

import android.preference.PreferenceManager;

import com.cysadex.calistoga.frontend.preferences.Preferences;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.alrodor.client.R;
import com.alrodor.sdk.AlrodorQueryStub;

final class QueryServiceCallbacks extends AlrodorQueryStub {
    private QueryService service;
    
    QueryServiceCallbacks(QueryService service) {
        this.service = service;
    }

    @Override
    public boolean isRegistered() {
        // Fetched on each call rather than cached, so a newly created or reset instance is seen at
        // once.
        RemoteCapabilities rc = RemoteCapabilities.getInstance();

        return (rc != null) ? rc.isAndroidOrUnknown() : false;
    }

    @Override
    public boolean isPackageAllowed(String packageName) {
        RemoteCapabilities rc = RemoteCapabilities.getInstance();

        return (rc != null) ? rc.isMsgTypeSupported(packageName) : false;
    }

    @Override
    public String getServiceName() {
        RemoteCapabilities rc = RemoteCapabilities.getInstance();

        return (rc != null) ? rc.getClientId() : null;
    }

    @Override
    public boolean isFeatureEnabled(String featureName) {
        RemoteCapabilities rc = RemoteCapabilities.getInstance();

        return (rc != null) ? rc.isPluginMimeType(featureName) : false;
    }

    @Override
    public int getVersion() {
        RemoteCapabilities rc = RemoteCapabilities.getInstance();

        return (rc != null) ? rc.getVersion() : 0;
    }

    @Override
    public int getStatus() {
        // A missing "max image size" preference falls back to the resource default.
        String max = PreferenceManager.getDefaultSharedPreferences(service).
                    getString("max image size",
                              service.getString(R.string.preference_image_size_default));
        // Integer.parseInt throws NumberFormatException if the stored text is not a decimal
        // integer.
        return Integer.parseInt(max);
    }

    @Override
    public boolean isReady() {
        return Preferences.isEmailEnabled(service);
    }

    @Override
    public int getCount() {
        // Returns 4 until some code calls setState, since ServiceState2 starts with that value.
        return ServiceState2.getInstance().getState();
    }
}
