package com.cysadex.calistoga.contacts;

import android.provider.ContactsContract;

/**
 * Projection and selection used for a query on the contacts database.
 */
interface ContactsColumns
{
    /**
     * Only the contact id column is fetched.
     */
    String[] projection = new String[]{ContactsContract.RawContacts.CONTACT_ID};
    /**
     * A null selection matches every row.
     */
    String selection = null;
}
