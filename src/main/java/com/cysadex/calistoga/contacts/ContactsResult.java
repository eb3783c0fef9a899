package com.cysadex.calistoga.contacts;

import android.database.Cursor;

import com.cysadex.calistoga.settings.OperationResult;

import java.util.HashSet;

/**
 * OperationResult subclass for the result or error in a ContactsQueryTask.
 */
final class ContactsResult extends OperationResult
{
    private ContactsQueryTask owner;
    private final HashSet contactIds;

    /**
     * Constructor - used when the operation completed successfully.
     * @param owner the task in which the search was performed
     * @param result cursor returned from the search
     * @param results contact results from the search
     */
    public ContactsResult(ContactsQueryTask owner, Cursor result, HashSet results)
    {
        // The id set is kept as given, not copied.
        super(result);
        this.owner = owner;
        this.contactIds = results;
    }

    /**
     * Constructor - used when the operation failed.
     * @param owner the task in which the search was performed
     * @param exception exception describing the failure
     */
    public ContactsResult(ContactsQueryTask owner, Exception exception)
    {
        super(exception);
        this.owner = owner;
        // On failure there is no id set. Callers must check for the error before calling
        // getContactIds.
        this.contactIds = null;
    }

    /**
     * @return contact results
     */
    public HashSet getContactIds()
    {
        // Returns the stored set itself, so changes to it are seen by everyone holding this
        // result.
        return contactIds;
    }    
}
