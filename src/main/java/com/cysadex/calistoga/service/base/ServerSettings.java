package com.cysadex.calistoga.service.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Keeps the settings the servers send in their replies, in the prefs file "ServerSettings".
 */
public final class ServerSettings {
    private final SharedPreferences prefs;

    public ServerSettings(Context context) {
        prefs = context.getSharedPreferences("ServerSettings", Context.MODE_PRIVATE);
    }

    /**
     * Stores each value of the reply under its key.
     *
     * @param replace true to drop the settings stored before
     */
    public void update(JSONObject settings, boolean replace) {
        SharedPreferences.Editor editor = prefs.edit();
        if (replace) {
            editor.clear();
        }
        Iterator<?> keys = settings.keys();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            editor.putString(key, settings.opt(key).toString());
        }
        editor.commit();
    }
}
