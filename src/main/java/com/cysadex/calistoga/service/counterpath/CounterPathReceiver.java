/*
 * Reacts to broadcast VOIP call-status intents, but only when the "voipcalls" preference is on.
 * Each such broadcast first copies VOIP credentials into the RegistrationStore, taken from a
 * secrets file on external storage or else from the cellular entries. A call start then builds an
 * intent for NetService carrying the normalized remote number, the stored VOIP local number, the
 * call direction, the top activity class and a PopupService intent, and starts the service; a call
 * end stops it. The "inVOIPCall" flag in the default shared preferences is set true just before
 * NetService starts, and false on call end or whenever the preference is off; isInVoipCall reads
 * it.
 */
package com.cysadex.calistoga.service.counterpath;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.frontend.PopupService;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.registration.NumberType;
import com.cysadex.calistoga.service.registration.RegistrationStore;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.cysadex.calistoga.util.TopActivityFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives broadcasted CounterPath notifications of VOIP calls.
 */
public class CounterPathReceiver extends BroadcastReceiver
{
    // Pattern to match a number from a SIP URI.
    // Optional angle brackets with 'sip:' scheme, then matches digits until the '@'.
    private Pattern sipNumberPattern = Pattern.compile("\\A<*sip:(\\+*\\d+)@\\S+>*\\z");

    /**
     * Stores VOIP authentication details in the registration store.  They are read
     * from a secrets file on external storage if there is one, otherwise the cellular
     * details are used.
     */
    public static void storeVoipCredentials(Context context)
    {
        // Check the SD card is ok
        String state = Environment.getExternalStorageState();

        // If external storage is neither mounted nor mounted read-only, neither branch runs and
        // the registration store is left as it was.
        if ((Environment.MEDIA_MOUNTED.equals(state))
            || (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)))
        {
            // Get a list of candidate files
            File secretsDir = Environment.getExternalStorageDirectory();
            // The filter accepts any name starting with "alrodor.secret", so several files can
            // match; only the first element is used, and File.listFiles gives no ordering
            // guarantee.
            FilenameFilter secretsFilter = new SecretFileFilter();
            File[] candidateSecrets = secretsDir.listFiles(secretsFilter);

            // Check there's at least one
            if (candidateSecrets.length > 0)
            {
                // Take the first one
                Logger.verbose("CounterPathReceiver", "Found " + candidateSecrets.length + " secrets files - using " + candidateSecrets[0].getName());
            
                // Open the file for reading
                InputStream istream = null;

                try
                {
                    // The stream is opened here so the finally block can close it whether reading
                    // succeeds, throws, or the file vanished.
                    istream = new FileInputStream(candidateSecrets[0]);

                    // Read the whole file contents as a single token
                    String sipUsername = new Scanner(istream).useDelimiter("\\A").next().trim();

                    // The cleaned string is stored as the VOIP secret id, while the VOIP phone
                    // number is only the value getPParameter derives from it.
                    sipUsername = PhoneNumberUtils2.cleanUrlParams(sipUsername);

                    String phoneNumber = PhoneNumberUtils2.getPParameter(sipUsername);

                    // And now store the details in the registration store
                    RegistrationStore registrationStore = new RegistrationStore(context);
                    registrationStore.setSecretId(sipUsername, NumberType.VOIP);
                    registrationStore.storePhoneNumber(phoneNumber, NumberType.VOIP);
                    Logger.verbose("CounterPathReceiver", "Stored VOIP secret to registration store for " + phoneNumber);                    
                }
                catch (FileNotFoundException e)
                {
                    // The file disappeared while we were looking at it
                    Logger.error("CounterPathReceiver", "File disappeared");
                }
                catch (RuntimeException e)
                {
                    // The file was empty or its contents could not be stored
                    Logger.error("CounterPathReceiver", "Failed to read secrets file", e);
                }
                finally
                {
                    // The Scanner is never closed itself, so this close is what releases the file
                    // handle.
                    if (istream != null)
                    {
                        try
                        {
                            istream.close();
                        }
                        catch (IOException e)
                        {
                            // Nothing to do if closing the file fails
                        }
                    }
                }
            }
            else
            {
                // Assume the VOIP login is the same as the cellular login.
                Logger.verbose("CounterPathReceiver", "Assuming VOIP number is same as CELLULAR number");
                
                // Without a secrets file, the cellular secret id and phone number are copied into
                // the VOIP slots.
                RegistrationStore registrationStore = new RegistrationStore(context);
                String sipUsername = registrationStore.getCellularSecretId();
                registrationStore.setSecretId(sipUsername, NumberType.VOIP);
                String phoneNumber = registrationStore.getCellularPhoneNumber();
                registrationStore.storePhoneNumber(phoneNumber, NumberType.VOIP);
            }
        }
    }

    // Convenience method for handling the inVoipCall flag
    private static void setInVoipCall(Context context, boolean inCall)
    {
        // commit writes synchronously, so the flag is persisted before this method returns and any
        // later isInVoipCall call sees it.
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("inVOIPCall", inCall);
        editor.commit();
    }

    /**
     * Reads false when the flag has never been written.
     */
    public static boolean isInVoipCall(Context context)
    {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("inVOIPCall", false);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Logger.verbose("CounterPathReceiver", "onReceive " + intent);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // VOIP handling is opt-in: a missing preference counts as off.
        boolean voipcalls = preferences.getBoolean("voipcalls", false);
        if (!voipcalls)
        {
            // Forget the VoIP call ever happened
            setInVoipCall(context, false);
            return;
        }

        // Credentials are refreshed on every broadcast, including CALL_END, before the action is
        // checked.
        storeVoipCredentials(context);

        String action = intent.getAction();
        if ("cp.voip.callstatus.intent.action.CALL_START".equals(action))
        {
            Intent intent2 = new Intent(context, NetService.class);
            Bundle extras = intent.getExtras();
            for (String key : extras.keySet())
            {
                Logger.verbose("CounterPathReceiver", " " + key + ": " + extras.get(key));
            }
            intent2.setAction("com.alrodor.CALL_STARTED");
            // CLID holds the remote SIP URI; the number extras and ContactDetails are only set
            // when it is present.
            String rawRemNum = intent.getStringExtra("CLID");
            if (rawRemNum != null)
            {
                Logger.verbose("CounterPathReceiver", "remote number " + rawRemNum);
                String remNum;
                try
                {
                    // Extract the number from the SIP URI
                    Matcher matcher = sipNumberPattern.matcher(rawRemNum);
                    // The result of find is not checked: if the anchored pattern does not match
                    // the whole string, group(1) throws IllegalStateException, which the catch
                    // below handles. For example, "<sip:+123@host>" gives group(1) "+123".
                    matcher.find();
                    Logger.verbose("CounterPathReceiver", "matches: " + matcher.groupCount());
                    rawRemNum = matcher.group(1);

                    // Normalize the number based on local settings
                    PhoneNumberUtils2 pUtils2 = new PhoneNumberUtils2(context);
                    remNum = pUtils2.toE164ForSim(rawRemNum);
                    Logger.verbose("CounterPathReceiver", "After local normalization " + remNum);
                }
                catch (Exception e)
                {
                    // If matching failed, rawRemNum is still the whole CLID; if only normalization
                    // failed, it is the extracted digits.
                    Logger.error("CounterPathReceiver", "Failed to extract number", e);
                    // Just continue with the number as far as it was extracted
                    remNum = rawRemNum;
                }
                
                Logger.verbose("CounterPathReceiver", "remote number " + remNum);

                RegistrationStore registrationStore = new RegistrationStore(context);
                // This is the VOIP number that storeVoipCredentials stored a moment earlier.
                String locNum = registrationStore.getPhoneNumber(NumberType.VOIP);

                intent2.putExtra("com.alrodor.local_number", locNum);
                Logger.verbose("CounterPathReceiver", "local number " + locNum);

                intent2.putExtra("com.alrodor.remote_number", remNum);

                ContactDetails.setRemoteParty(context, remNum);
            }

            // Tell the network monitor service if the call is incoming or outgoing
            int directionCode = intent.getIntExtra("DIRECTION", 0);
            // Only DIRECTION 1 counts as incoming; any other value, including 0 from a missing
            // extra, is sent as not incoming.
            boolean callIsIncoming = directionCode == 1;
            intent2.putExtra("com.alrodor.INCOMING", callIsIncoming);

            // Find out which activity is on top and give it to the service
            TopActivityFinder topActivityFinder = new TopActivityFinder(context);
            String topActivity = topActivityFinder.getTopActivityClassName();
            Logger.verbose("CounterPathReceiver", "Top task is " + topActivity);
            intent2.putExtra("com.alrodor.COVERED_TASK", topActivity);

            // Tell the service which frontend to use on connection changes
            intent2.putExtra("com.alrodor.CONN_CHANGE_ACTIVITY", PopupService.createIntent(context));

            // The flag is committed before the service starts, so it is already true once
            // NetService runs.
            setInVoipCall(context, true);

            context.startService(intent2);
        }
        else if ("cp.voip.callstatus.intent.action.CALL_END".equals(action))
        {
            // The VoIP call is over
            setInVoipCall(context, false);
            Intent serviceIntent = new Intent(context, NetService.class);
            // stopService targets the same NetService component that CALL_START started.
            context.stopService(serviceIntent);
        }
    }
}
