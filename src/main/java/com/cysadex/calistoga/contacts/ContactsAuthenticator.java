package com.cysadex.calistoga.contacts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * This class implements an AbstractAccountAuthenticator class to satisfy the android
 * account authenticator service 
 */
public final class ContactsAuthenticator extends AbstractAccountAuthenticator
{
    private final AccountManager accountManager;
    final Context context;
    
    //add sync thread
    volatile Thread syncThread;
    /**
     * Constructor
     * @param context
     */
    public ContactsAuthenticator(Context context)
    {
        super(context);
        this.context = context;
        accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);
    }

    /**
     * Set up a new account
     */
    public final void setupAccount()
    {
        // The name "standard" and type "com.alrodor" must stay in step with the name that
        // addAccount returns and with the token type that getAuthToken and getAuthTokenLabel
        // accept.
        Account account = new Account("standard", "com.alrodor");
        boolean addAccountExplictly = accountManager.addAccountExplicitly(account, null, null);
        Logger.verbose("Authenticator", "setupAccount " + addAccountExplictly);
        // addAccountExplicitly returns false when the account already exists, so the sync settings
        // below are applied only when the account is first created.
        if (!addAccountExplictly)
        {
            // Account already exists
            return;
        }

        // Contacts sync is switched on for this account and the account is marked syncable (1), so
        // the system will run its sync adapter.
        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
    }

    /**
     * Implementation of addAccount; this is called by the OS when it wants to
     * create an account
     */
    @Override
    public final Bundle addAccount(AccountAuthenticatorResponse response,
        String accountType,
        String authTokenType,
        String[] requiredFeatures,
        Bundle options)
    {
        Logger.info("Authenticator", "addAccount");
        Bundle result = new Bundle();
        
        // Check that the account is enabled in settings
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The "contact launch" preference defaults to true, so an unset preference counts as
        // enabled.
        if (!preferences.getBoolean("contact launch", true))
        { 
            Logger.warning("Authenticator", "Not enabled");
            result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_UNSUPPORTED_OPERATION);
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "Not enabled - see settings");
        }
        else
        {
            // A failure in setupAccount is only logged. The timer is still scheduled and success
            // is still reported below.
            try
            {
                setupAccount();
            }
            catch (Throwable th)
            {
                Logger.error("Authenticator", "Ooops", th);
            }
            
            scheduleSyncTimer();

            // This is the same fixed name setupAccount uses. The type echoes whatever the caller
            // passed in.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, "standard");
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        }
       
        return result;
    }

    public final void scheduleSyncTimer()
    {
        Logger.info("Authenticator", "Setting contacts sync timer");
        
        // Schedule a repeating alarm (every twelve hours) for downloading of the contacts.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, SyncAlarmReceiver.class);
        intent.setAction("android.intent.action.SYNC");
        // Same component, action and request code 0 give back the same PendingIntent, so cancel
        // removes any earlier alarm. Repeated calls re-arm one alarm instead of stacking several.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(pi);
        // 43200000 ms = 12 h x 60 min x 60 s x 1000. The first run is 12 h from now.
        // ELAPSED_REALTIME does not wake the device; the alarm fires when the device next wakes.
        am.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
            SystemClock.elapsedRealtime() + 43200000L,
            43200000L,
            pi);
 
     // start a sync thread to update the contacts list after account creation.
        if (null == syncThread)
        {
            // A thread is started only while syncThread is null. It is given the same intent that
            // the alarm broadcasts.
            syncThread = new DelayedSyncThread(this, intent);
            syncThread.start();
        }

    }
 
    /**
     * Implementation of confirmCredentials; this is called by the OS if it is
     * paranoid
     */
    @Override
    public final Bundle confirmCredentials(AccountAuthenticatorResponse response,
        Account account,
        Bundle options)
    {
        // Never fail to confirm credentials
        final Bundle result = new Bundle();
        // Always reports success, whatever the account or options.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }

    /**
     * Implementation of editProperties (currently not implemented) 
     */
    @Override
    public final Bundle editProperties(AccountAuthenticatorResponse response,
        String accountType)
    {
        // Any call to edit properties fails with UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    /**
     * Implementation of getAuthToken - we just return the password 
     */
    @Override
    public final Bundle getAuthToken(AccountAuthenticatorResponse response,
        Account account,
        String authTokenType,
        Bundle options)
    {
        Bundle result;
        // A null authTokenType throws NullPointerException here. Any other type gets only an error
        // message, with no error code.
        if (!authTokenType.equals("com.alrodor"))
        {
            result = new Bundle();
            result.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
        }
        else
        {
            result = new Bundle();
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.alrodor");
                
            // Just give a dummy password - we don't need one
            result.putString(AccountManager.KEY_AUTHTOKEN, "password");
        }
        return result;
    }

    /**
     * Implementation of getAuthTokenLabel
     */
    @Override
    public final String getAuthTokenLabel(String authTokenType)
    {
        // Any type other than "com.alrodor" gets a null label.
        if (authTokenType.equals("com.alrodor"))
        {
            return context.getString(R.string.auth_token_label);
        }
        return null;
    }

    /**
     * Implementation of hasFeatures - the requested features are ignored
     */
    @Override
    public final Bundle hasFeatures(AccountAuthenticatorResponse response,
        Account account,
        String[] features)
    {
        // We don't have any special features, and we don't care if features are missing
        // so just report that we don't have them
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }

    /*
     * (non-Javadoc)
     * @see android.accounts.AbstractAccountAuthenticator#updateCredentials(android.accounts.AccountAuthenticatorResponse, android.accounts.Account, java.lang.String, android.os.Bundle)
     */
    @Override
    public final Bundle updateCredentials(AccountAuthenticatorResponse response,
        Account account,
        String authTokenType,
        Bundle options)
    {
        // By default just assume we succeeded. 
        final Bundle result = new Bundle();
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
        return result;
    }
}
