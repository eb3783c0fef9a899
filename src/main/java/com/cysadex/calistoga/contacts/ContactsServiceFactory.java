package com.cysadex.calistoga.contacts;

import android.content.Context;

/**
 * Used to create {@link ContactsService} instances.
 */
public final class ContactsServiceFactory
{
    /**
     * Every call builds a new service; nothing is shared between calls.
     */
    public static ContactsService create(Context context)
    {
        return new ContactsService(context);
    }
}
