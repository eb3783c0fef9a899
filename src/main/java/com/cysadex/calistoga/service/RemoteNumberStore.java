package com.cysadex.calistoga.service;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Simple container for saving the remote number of a call.
 */
public final class RemoteNumberStore {
    /* The context to interface with. */
    private final Context context;

    /* Shared preferences. */
    private final SharedPreferences preferences;

    /**
     * Constructor.
     *
     * @param context The context to interface with.
     */
    public RemoteNumberStore(Context context) {
        this.context = context;
        // Mode 0 is Context.MODE_PRIVATE.
        preferences = this.context.getSharedPreferences("PersistentStore", 0);
    }

    /**
     * Returns the remote number.
     */
    public String getRemoteNumber() {
        // Null until saveCall() has run at least once.
        return preferences.getString("remote number", null);
    }

    /**
     * Saves a call.
     *
     * @param number     The remote number.
     * @param isIncoming Whether the call is incoming or locally originated.
     */
    public void saveCall(String number, boolean isIncoming) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("remote number", number);
        editor.putBoolean("incoming", isIncoming);
        // Both keys go in one commit, so number and direction are written together. commit()
        // writes synchronously on the caller's thread.
        editor.commit();
    }

    /**
     * Returns whether the call is incoming or locally originated.
     */
    public boolean isIncoming() {
        // Defaults to locally originated when no call was saved.
        return preferences.getBoolean("incoming", false);
    }
}
