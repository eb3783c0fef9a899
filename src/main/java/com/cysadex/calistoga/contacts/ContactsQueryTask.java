/*
 * Loads the contact list in the background. It takes the server's number set and the matching
 * contact ids from the caches when they are there, and otherwise asks the server and queries the
 * contacts. It then hands a cursor and the ids to the list adapter on the UI thread. The
 * ContactsResult built in doInBackground goes to onPostExecute, which reports to the callback in
 * every case. Cancelling the task stops the number fetch through ContactsQueries.cancel.
 */
package com.cysadex.calistoga.contacts;

import android.database.Cursor;
import android.os.AsyncTask;
import android.widget.Toast;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.util.HashSet;

public final class ContactsQueryTask extends AsyncTask {

    private final ContactsService context;
    private final ContactsQueryAdapter cache;
    private final ContactsQueryCallback callback;
    private final boolean skipQuery;
    private final boolean forceRefresh;

    public ContactsQueryTask(ContactsService context, ContactsQueryAdapter cache,
                              ContactsQueryCallback callback, boolean skipQuery, boolean forceRefresh) {
        this.context = context;
        this.cache = cache;
        this.callback = callback;
        this.skipQuery = skipQuery;
        this.forceRefresh = forceRefresh;
    }

    /**
     * forceRefresh picks the cursor: true gives every contact with a phone number, false only the
     * contacts that match the server's numbers, and both come with the contact ids. An exception
     * falls back to the all-contacts cursor with null ids, or to an error result when that query
     * fails too.
     */
    private ContactsResult queryContacts() {
        boolean queriedAllContacts = false;
        AlrodorNumberCache alrodorCache = new AlrodorNumberCache(context);
        HashSet alrodorNumbers = null;
        HashSet contactIds = null;
        // skipQuery bypasses both caches, so the server is asked and the contacts are queried
        // afresh.
        if (!skipQuery) {
           ContactIdStore contactIdStore = new ContactIdStore(alrodorCache);
           contactIds = contactIdStore.readSet("AlrodorContacts");
           alrodorNumbers = alrodorCache.readAlrodorNumbers();
        }
        Cursor phoneNumberCursor = null;
        Cursor contactsCursor = null;
        try {
            if (alrodorNumbers == null) {
               // Nothing cached: ask the server, then cache the result.
               Logger.verbose("ContactsQueryAsyncTask", "Querying server for Alrodor numbers");
               // The fetched set, which may be null, is written back so that later runs can skip
               // the server.
               alrodorNumbers = context.getContactSyncer().fetchAlrodorNumbers();
               StringSetCache mCache = new StringSetCache(alrodorCache);
               mCache.writeSet("AlrodorNumbers", alrodorNumbers);
            } else {
                Logger.verbose("ContactsQueryAsyncTask", "Using cached Alrodor numbers");
            }
            // Ids are recomputed unless a refresh already has cached ids for the full list;
            // without forceRefresh the matched cursor is always queried, since it is also the
            // cursor returned.
            if (!forceRefresh || contactIds == null) {
                Logger.verbose("ContactsQueryAsyncTask", "Querying contacts with Alrodor numbers");
                phoneNumberCursor = context.getContactSyncer().queryContactsForNumbers(alrodorNumbers);
               contactIds = new HashSet(phoneNumberCursor.getCount());
               while (phoneNumberCursor.moveToNext()) {
                  contactIds.add(phoneNumberCursor.getLong(0));
               }
             ContactIdStore mContactIdStore = new ContactIdStore(alrodorCache);
             mContactIdStore.writeSet("AlrodorContacts", contactIds);
            }
            // Here the matched cursor was needed only for the ids, so it is closed before the full
            // list is queried.
            if (forceRefresh) {
                if (phoneNumberCursor != null) {
                    phoneNumberCursor.close();
                    phoneNumberCursor = null;
                }
                queriedAllContacts = true;
                contactsCursor = context.getContactSyncer().queryAllContacts();
            }
            return new ContactsResult(this, forceRefresh ? contactsCursor : phoneNumberCursor, contactIds);
        }
        catch (Exception e) {
            Logger.warning("ContactsQueryAsyncTask", "Error getting Alrodor numbers", e);
            // If the full list has not been queried yet, it is tried once as a fallback; the null
            // ids in the result make onPostExecute warn that the numbers could not be downloaded.
            if (!queriedAllContacts && contactsCursor == null) {
                try {
                    contactsCursor = context.getContactSyncer().queryAllContacts();
                }
                catch (Exception ee) {
                    return new ContactsResult(this, e);
                }
            }
            if (contactsCursor != null) {
                return new ContactsResult(this, contactsCursor, null);
            } else {
                return new ContactsResult(this, e);
            }
        }
        finally {
            // The returned cursor stays open for the adapter; the matched cursor is closed only
            // when the full-list cursor was returned in its place.
            if (contactsCursor != null && phoneNumberCursor != null) {
                phoneNumberCursor.close();
            }
        }
    }

    @Override
    protected final Object doInBackground(Object[] args) {
        return queryContacts();
    }

    @Override
    protected final void onCancelled() {
        // Stops fetchAlrodorNumbers at its next check of the flag.
        context.getContactSyncer().cancel();
    }

    @Override
    protected final void onPostExecute(Object contactsResult_) {
        ContactsResult contactsResult = (ContactsResult)contactsResult_;

        // success is true only for a successful result with a non-empty id set; the callback runs
        // in every case, even for a null result.
        boolean success = false;
        if (contactsResult != null) {
            if (contactsResult.isSuccess()) {
                Logger.verbose("ContactsQueryAsyncTask", "Success!");
                // The adapter gets the cursor even when the ids are missing, so the fallback list
                // is still shown.
                cache.setCursor((Cursor)contactsResult.getData());
                HashSet contactIds = contactsResult.getContactIds();
                if (contactIds != null) {
                    cache.setAlrodorNumbers(contactIds);
                    success = (contactIds.size() != 0);
                } else {
                    Toast.makeText(context, context.getString(R.string.couldnt_download_alrodor_numbers), Toast.LENGTH_LONG).show();
                }
            } else {
                Logger.warning("ContactsQueryAsyncTask", "failure " + contactsResult.describeError(context));
                Toast.makeText(context, contactsResult.describeError(context), Toast.LENGTH_LONG).show();
            }
        }
        callback.onQueryComplete(success);
    }
}
