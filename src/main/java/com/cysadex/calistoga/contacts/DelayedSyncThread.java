/*
 * Waits 30 seconds (30000 ms), then broadcasts the sync intent through the authenticator's context
 * and clears the authenticator's syncThread field when it ends.
 */
package com.cysadex.calistoga.contacts;

import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

final class DelayedSyncThread extends Thread {
    private ContactsAuthenticator authenticator;
    private Intent syncIntent;

    DelayedSyncThread(ContactsAuthenticator authenticator, Intent syncIntent) {
        this.authenticator = authenticator;
        this.syncIntent = syncIntent;
    }

    @Override
    public final void run() {
        try {
            Logger.verbose("Authenticator", "Will run contacts sync shortly...");
            sleep(30000L);
            Logger.verbose("Authenticator", "Requesting contacts sync now...");
            authenticator.context.sendBroadcast(syncIntent);
            Logger.verbose("Authenticator", "Sync delay thread finished.");
        } catch(InterruptedException ie) {
            // An interruption skips the broadcast entirely; no retry is made here.
            Logger.error("Authenticator",
                "Interrupted while waiting to do initial sync",ie);
        } finally {
            // In finally, so the field is cleared whether the broadcast was sent or the sleep was
            // interrupted.
            authenticator.syncThread = null;
        }
    }
}
