package com.cysadex.calistoga.contacts;

import android.provider.ContactsContract.Contacts;

/**
 * Interface to keep the details of the contacts query together.
 */
public interface ContactsQuery
{
    /**
     * Column order matters: adapters read the id at 0 and the lookup key at 1, and both the
     * adapters and AlphabetIndexer use the display name at 2.
     */
    String[] PROJECTION = new String[] {
            Contacts._ID,
            Contacts.LOOKUP_KEY,
            Contacts.DISPLAY_NAME_PRIMARY
    };
}
