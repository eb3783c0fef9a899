/*
 * Handles two kinds of broadcast: after boot it reruns account setup, which also reschedules the
 * sync timer; any other intent requests an immediate contacts sync for the standard com.alrodor
 * account.
 */
package com.cysadex.calistoga.contacts;

import android.accounts.Account;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.cysadex.calistoga.util.Logger;

public class SyncAlarmReceiver extends BroadcastReceiver {
    public static void requestContactSync() {
        Bundle param = new Bundle();
        // Marking the request as manual lets it run even when automatic sync is switched off.
        param.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
        Account account = new Account("standard",
                "com.alrodor");
        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, param);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.verbose("SyncAlarmReceiver", "onReceive");
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            AccountInitializer initializer = new AccountInitializer(context);
            initializer.initialize();
        } else {
            requestContactSync();
        }
    }
}
