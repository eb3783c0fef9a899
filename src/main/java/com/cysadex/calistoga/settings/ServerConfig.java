/*
 * Returns the server host suffix from the default preferences, falling back to the bundled
 * resource string when the host suffix entry is missing or empty.
 */
package com.cysadex.calistoga.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.alrodor.client.R;

public final class ServerConfig  {
    public static String getHostSuffix(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String suffix = preferences.getString("host suffix", null);
        if (suffix==null || suffix.length()==0) return context.getString(R.string.calistoga_server_suffix);
        return suffix;
    }
}
