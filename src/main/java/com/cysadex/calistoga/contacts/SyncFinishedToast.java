/*
 * Shows a long "Finished sync" toast on the sync thread's activity, posted there from SyncThread.
 */
package com.cysadex.calistoga.contacts;

import android.widget.Toast;

final class SyncFinishedToast implements Runnable
{
    private SyncThread sync;

    SyncFinishedToast(SyncThread sync)
    {
        this.sync = sync;
    }

    @Override
    public final void run()
    {
        Toast.makeText(sync.activity, "Finished sync", Toast.LENGTH_LONG).show();
    }
}
