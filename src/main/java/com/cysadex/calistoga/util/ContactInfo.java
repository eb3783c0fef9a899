package com.cysadex.calistoga.util;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The contact that a phone number belongs to, looked up once in the contacts provider.
 */
public final class ContactInfo {
    private final Context context;
    private final String number;
    private long contactId = -1;
    private String lookupKey;
    private String displayName;

    /**
     * @param number the phone number to look up; may be null, which finds no contact
     */
    public ContactInfo(Context context, String number) {
        this.context = context;
        this.number = number;
        if (number != null && number.length() > 0) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            Cursor c = null;
            try {
                c = context.getContentResolver().query(uri, new String[] {
                        ContactsContract.PhoneLookup._ID,
                        ContactsContract.PhoneLookup.LOOKUP_KEY,
                        ContactsContract.PhoneLookup.DISPLAY_NAME }, null, null, null);
                if (c != null && c.moveToFirst()) {
                    contactId = c.getLong(0);
                    lookupKey = c.getString(1);
                    displayName = c.getString(2);
                }
            } catch (Exception e) {
                Logger.warning("ContactInfo", "Contact lookup failed for " + number, e);
            } finally {
                if (c != null) c.close();
            }
        }
    }

    public boolean hasContact() {
        return contactId != -1;
    }

    /**
     * @return the contact's display name, or null without a contact
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the contact's name, or the number itself when there is no named contact
     */
    public String getName() {
        if (displayName != null) {
            return displayName;
        }
        return (number == null) ? "" : number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * @return the contact's lookup URI (for a QuickContactBadge), or null without a contact
     */
    public Uri getLookupUri() {
        if (!hasContact()) {
            return null;
        }
        return ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
    }

    /**
     * @return the contact's photo, or null if it has none
     */
    public Bitmap loadPhoto() {
        if (!hasContact()) {
            return null;
        }
        ContentResolver cr = context.getContentResolver();
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(cr, contactUri);
        if (in == null) {
            return null;
        }
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
                Logger.warning("ContactInfo", "Failed to close photo stream", e);
            }
        }
    }

    /**
     * @return the contact's e-mail addresses, empty without a contact
     */
    public String[] getEmails() {
        ArrayList emails = new ArrayList();
        if (hasContact()) {
            Cursor c = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    new String[] { ContactsContract.CommonDataKinds.Email.DATA },
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                    new String[] { Long.toString(contactId) }, null);
            if (c != null) {
                try {
                    while (c.moveToNext()) {
                        emails.add(c.getString(0));
                    }
                } finally {
                    c.close();
                }
            }
        }
        return (String[]) emails.toArray(new String[emails.size()]);
    }
}
