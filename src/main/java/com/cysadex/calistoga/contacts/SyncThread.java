/*
 * Runs one account sync off the UI thread, then posts a SyncFinishedToast through runOnUiThread.
 * If syncAccount throws, no toast is shown.
 */
package com.cysadex.calistoga.contacts;

import android.accounts.Account;

final class SyncThread extends Thread
{
    final ContactsSyncActivity activity;
    private Account account;
    private AlrodorSyncAdapter task;

    SyncThread(ContactsSyncActivity activity, AlrodorSyncAdapter task, Account account)
    {
        this.activity = activity;
        this.task = task;
        this.account = account;
    }

    @Override
    public final void run()
    {
        task.syncAccount(account);
        activity.runOnUiThread(new SyncFinishedToast(this));
    }
}
