/*
 * Starts a contacts sync for the standard com.alrodor account on a separate SyncThread and
 * finishes at once; the adapter gets the application context so it does not hold the finished
 * activity.
 */
package com.cysadex.calistoga.contacts;

import android.accounts.Account;
import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class ContactsSyncActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AlrodorSyncAdapter adapter = new AlrodorSyncAdapter(getApplicationContext(), true);
        Account account = new Account("standard",
                "com.alrodor");

        Toast.makeText(this, "Starting sync", Toast.LENGTH_LONG).show();
        new SyncThread(this, adapter, account).start();
        finish();
    }
}
