package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;
import java.util.regex.Pattern;

/**
 * Some email utility functions.
 */
public final class EmailUtils {
    /**
     * Look in the list of activities that resolve for "SENDTO" "mailto" URI.
     * This should be the list of all the email apps on the devices.
     * @param context an application context
     * @return a list of ResolveInfo for each activity that could show an email text box.
     */
    public static List getMailApps(final Context context) {
        // The mailto address only serves to match email handlers; nothing is sent to it.
        return context.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:dummy@mail.example")),
                0);
    }

    /**
     * Crude check that this is an email address.
     *
     * @param address the string to test
     * @return true if the string passes all the checks for an email address.
     */
    public static boolean isValidEmail(String address) {
        if (address == null || address == "") {
            return false; // Definitely NOT valid!
        } else if (Pattern.compile("^\\.|^\\@").matcher(address).find()) {
            return false; // starts with . or @
        } else if (Pattern.compile("^www\\.").matcher(address).find()) {
            return false; // starts with www.
        } else if (Pattern.compile("[^A-Za-z0-9\\.\\@_\\-~#]+").matcher(address).find()) {
            return false; // invalid characters (tab, ?, &)
        } else {
            return Pattern.compile(
                   "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                   .matcher(address).matches();
        }
    }
}
