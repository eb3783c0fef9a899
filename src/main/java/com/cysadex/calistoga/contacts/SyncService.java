/*
 * Bound service that gives the system the binder of one AlrodorSyncAdapter, shared by every
 * instance of the service in the process.
 */
package com.cysadex.calistoga.contacts;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cysadex.calistoga.util.Logger;

/**
 * Service to handle Account sync. It instantiates the sync adapter and returns
 * its IBinder.
 */
public class SyncService extends Service {
    private static final Object LOCK = new Object();
    private static AlrodorSyncAdapter syncAdapter = null;

    @Override
    public IBinder onBind(Intent intent) {
        Logger.verbose("SyncService", "onBind");
        return syncAdapter.getSyncAdapterBinder();
    }

    @Override
    public void onCreate() {
        Logger.verbose("SyncService", "onCreate");
        // LOCK guards the lazy creation so that concurrent onCreate calls cannot build two
        // adapters; onBind relies on onCreate having run first.
        synchronized (LOCK) {
            if (syncAdapter == null) {
                syncAdapter = new AlrodorSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public void onDestroy() {
        Logger.verbose("SyncService", "onDestroy");
        super.onDestroy();
    }
}
