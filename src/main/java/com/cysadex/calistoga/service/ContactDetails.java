package com.cysadex.calistoga.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.util.ContactInfo;
import com.cysadex.calistoga.util.Logger;

/**
 * Holds the contact details of the local and the remote party.
 */
public final class ContactDetails
{
    
    /**
     * Volatile so that a party set on one thread is seen on others; each set replaces the whole
     * object.
     */
    private static volatile ContactInfo  remoteDetails;
    private static volatile ContactInfo   localDetails;


    /**
     * Has no null check: setRemoteParty must have been called first.
     */
    public static Uri getRemotePhotoUri()
    {
    	return remoteDetails.getLookupUri();
    }


    /**
     * @param context
     * @param number
     */
    public static void setLocalParty( final Context context, final String number)
    {
        localDetails = new ContactInfo(context, number);
    }


    /**
     * @param context
     * @return true if the remote party is a known contact and auth contacts is enabled
     */
    public static boolean isAuthContacts(final Context context)
    {
        SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
        // False when no remote party is set. The preference counts as enabled when it has never
        // been stored.
        return (remoteDetails != null && remoteDetails.hasContact() &&
                prefs.getBoolean("auth contacts", true));
    }


    public static String getLocalNumber()
    {
        return (localDetails == null) ? null : localDetails.getNumber();
    }


    /**
     * @param context
     * @param incomingNumber
     */
    public static void setRemoteParty( final Context context, final String incomingNumber)
    {
        Logger.info("ContactDetails", "Remote party number is: " + incomingNumber);
        remoteDetails = new ContactInfo(context, incomingNumber);
    }


    public static String getRemoteNumber()
    {
        return (remoteDetails == null) ? null : remoteDetails.getNumber();
    }


    public static String getRemoteName()
    {
        return (remoteDetails == null) ? null : remoteDetails.getName();
    }


    public static Bitmap getRemoteBitmap()
    {
        return (remoteDetails == null) ? null : remoteDetails.loadPhoto();
    }


    public static String[] getRemoteAddresses()
    {
        return (remoteDetails == null) ? null : remoteDetails.getEmails();
    }

}
