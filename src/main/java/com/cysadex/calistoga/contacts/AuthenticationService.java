/*
 * Bound service that gives the account framework the binder of a ContactsAuthenticator, which is
 * built in onCreate and returned on every bind.
 */
package com.cysadex.calistoga.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;

/**
 * Service to handle Account authentication. It instantiates the authenticator
 * and returns its IBinder.
 */
public class AuthenticationService extends Service {

    private ContactsAuthenticator authenticator;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("AuthenticationService", "getBinder()...  returning the " +
             "AccountAuthenticator binder for intent " + intent);
        return authenticator.getIBinder();
    }

    @Override
    public void onCreate() {
        Logger.debug("AuthenticationService", "SampleSyncAdapter " +
                "Authentication Service started.");
        // Android calls onCreate before any onBind, so authenticator is set by the time onBind
        // dereferences it.
        authenticator = new ContactsAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        Logger.debug("AuthenticationService", "SampleSyncAdapter " +
                "Authentication Service stopped.");
    }
}
