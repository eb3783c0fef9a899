/*
 * Makes sure an account of type com.alrodor exists and then schedules the periodic sync through
 * ContactsAuthenticator, unless a preference turns all of this off. It also removes the fixed
 * account named standard on request. The only state it keeps is the context passed in.
 */
package com.cysadex.calistoga.contacts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.util.Logger;

public final class AccountInitializer {
    private final Context context;

    public AccountInitializer(Context context) {
        this.context = context;
    }

    public final void initialize() {
        // Passes true so the contact launch preference is honoured; callers that must bypass it
        // call initializeAccounts(false).
        initializeAccounts(true);
    }

    /**
     * If no Alrodor account exists, create one, then schedule the sync timer.
     *
     * @param useFile - If true, do nothing when the "contact launch" preference is off
     */
    public final void initializeAccounts(boolean useFile) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // preference flag to disable account initialization
        if (useFile && !prefs.getBoolean("contact launch", true)) {
            Logger.verbose("Initializer", "disabled by preference");
            return;
        }

        ContactsAuthenticator auth = new ContactsAuthenticator(context);
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        Account[] accounts = accountManager.getAccountsByType("com.alrodor");

        if (accounts.length == 0) {
            Logger.info("Initializer", "no Alrodor account");
            auth.setupAccount();
        } else {
            Logger.verbose("Initializer", "Already have the following accounts");
            for (Account account : accounts) {
                Logger.verbose("Initializer", String.valueOf(account));
            }
        }

        // Runs in both branches, so the timer is rescheduled even when an account already exists.
        auth.scheduleSyncTimer();
    }

    public final AccountManagerFuture removeAlrodorAccount() {
        AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
        // Only the account named standard of this type is targeted; with null callback and
        // handler, the caller decides whether to wait on the returned future.
        Account account = new Account("standard", "com.alrodor");
        return accountManager.removeAccount(account, null, null);
    }
}
