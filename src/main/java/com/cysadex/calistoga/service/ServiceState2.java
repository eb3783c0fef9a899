package com.cysadex.calistoga.service;

import android.app.PendingIntent;

/**
 * State information for the SDK Service.
 */
public final class ServiceState2 {

    /* The current state. */
    private int state = 4;

    /* The single instance. */
    private static ServiceState2 instance = null;

    /* The associated pending intent. */
    private PendingIntent pendingIntent;

    /**
     * Gets the single instance, creating it lazily.
     *
     * @return The single instance.
     */
    public static synchronized ServiceState2 getInstance() {
        // Creation runs under the class lock, so concurrent first callers all receive the same
        // instance.
        if (instance == null) {
            instance = new ServiceState2();
        }
        return instance;
    }

    /**
     * Sets state.
     *
     * @param state The new state.
     */
    public void setState(int state) {
        this.state = state;
    }

    /**
     * Saves the pending intent.
     *
     * @param pending The pending intent.
     */
    public synchronized void setPendingIntent(PendingIntent pending) {
        pendingIntent = pending;
    }

    /**
     * Returns the pending intent.
     *
     * @return The pending intent.
     */
    public synchronized PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Clears the pending intent if given a match.
     *
     * @param pending The pending intent.
     */
    public synchronized void clearPendingIntent(PendingIntent pending) {
        // The comparison is by identity, so a caller holding an older intent cannot clear a newer
        // one that replaced it.
        if (pendingIntent == pending) {
            pendingIntent = null;
        }
    }

    /**
     * Returns the state.
     */
    public int getState() {
        return state;
    }
}
