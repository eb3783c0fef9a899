package com.cysadex.calistoga.util;

import android.content.Context;

/**
 * Utility functions for handling contacts.
 */
public final class ContactUtils {
    /**
     * Substitute numbers for names in the given string.
     * Numbers are any substring starting with "+" and containing only numeric digits
     *
     * @param context application context for the current app
     * @param txt the source string for substitution
     * @return the string after substitution of contact info
     */
    public static String substituteContacts(Context context, String txt) {
        // Only ASCII digits continue a number; a space or dash ends it.
        final String digits = "0123456789";
        // find index of the + char that starts the number, if any
        int startNumberIndex = txt.indexOf('+');
        // Each pass replaces one number, then searches again after the inserted name, so a '+'
        // inside a contact name is never taken as a number.
        while (startNumberIndex != -1) {
            // go from the start, stepping forwards to find the last digit
            int endNumberIndex = startNumberIndex;
            // Example: in "call +4412 now" the number is "+4412". A '+' with no digits after it
            // becomes the one-character number "+".
            while ((endNumberIndex + 1 < txt.length()) &&
                    (digits.indexOf(txt.charAt(endNumberIndex + 1)) != -1)) {
                endNumberIndex++;
            }
            // get the number string without whitespace and starting with +
            String number = txt.substring(startNumberIndex, endNumberIndex + 1);
            // replace it with the contact name
            String contactName = (new ContactInfo(context, number)).getName();
            String prefix = txt.substring(0, startNumberIndex);
            txt = prefix + contactName + txt.substring(endNumberIndex + 1);
            // Move to next number if any
            startNumberIndex =
                txt.indexOf('+', startNumberIndex + contactName.length());
            Logger.debug("ContactUtils",
                    "Substituting contact details: Number=" + number
                      + ", Name=" + contactName);
        }
        return txt;
    }
}
