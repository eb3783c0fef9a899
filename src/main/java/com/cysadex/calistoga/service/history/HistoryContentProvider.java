/*
 * Exposes the history database as a content provider, routing each URI through HistoryUriMatcher
 * to one of three adapters for CallHistoryTable, AppHistoryTable and RemoteNumHistoryTable.
 * onCreate builds the number normalizer and opens all three adapters, so every other method
 * depends on it. Single-row URIs narrow the caller's selection by row _id and then fall through to
 * the collection case. Inserting an app entry also writes a RemoteNumHistoryTable row with the
 * same _id and the normalized remote number, from which database triggers keep CallHistoryTable in
 * step. Deleting app or contact entries first deletes the files named by their flagged intents.
 */
package com.cysadex.calistoga.service.history;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.PhoneNumberUtils2;
import com.alrodor.client.R;
import com.alrodor.history.HistoryProvider;

import java.net.URISyntaxException;

/**
 * Provider for History data.
 */
public class HistoryContentProvider extends ContentProvider {
    private static final String TAG = "HistoryContentProvider";

    private static LockHolder sLock = new LockHolder();

    /* Context for creating the PhoneNumberUtils2 below */
    private HistoryDbContext historyContext;

    /**
     * Built in onCreate. For a URI it does not recognise, delete and update return 0, while
     * insert, query and getType return null.
     */
    private HistoryUriMatcher uriMatcher;

    /* Utility used to "normalize" phone numbers, so that different ways
     * of writing the same phone number are stored the same way */
    private PhoneNumberUtils2 numberNormalizer;

    /* Helpers that perform the actual work */
    private CallHistoryAdapter contactHistory;
    /**
     * Each adapter opens history.db through its own HistoryDbHelper, so the three tables are
     * reached over separate connections to the same file.
     */
    private AppHistoryAdapter appHistory;
    private RemoteNumHistoryAdapter remoteNumHistory;

    /*****************************************************************
     * Shared helper methods
     *****************************************************************/

    /**
     * Creates a SQL selection which filters on the given column by an ID in the URI.
     */
    private static String buildSelection(String selection, Uri uri, String idColumn) {
        // Segment 1 is the number after the collection name, so "app/42" gives "42". The matcher's
        // # pattern only lets digits reach here, and the id is written directly into the SQL.
        String rowId = uri.getPathSegments().get(1);
        StringBuilder builder = new StringBuilder();
        // The caller's selection is parenthesised before the AND so its OR terms cannot escape the
        // id filter. For example, "a = 1 OR b = 2" with id 42 gives " ( a = 1 OR b = 2 ) AND  (
        // _id = 42 ) ", and a null selection gives just " ( _id = 42 ) ".
        if (selection != null) {
            builder.append(" ( ")
                   .append(selection)
                   .append(" ) AND ");
        }
        builder.append(" ( ")
               .append(idColumn)
               .append(" = ")
               .append(rowId)
               .append(" ) ");
        return builder.toString();
    }

    /**
     * Small helper that reads the "intentString" column of each row of the given cursor
     * and deletes the file that each Intent's data refers to. This is used when deleting Intents.
     * NOTE: This method closes the cursor as part of its work.
     */
    private static void reapReferencedFiles(final Cursor c) {

        Intent intent = null;

        while (c.moveToNext()) {

            // The cursor must include an intentString column, as both callers' queries do.
            String intentStr = c.getString(c.getColumnIndex("intentString"));

            try {
                // Each row holds an Intent serialised in the intent: URI scheme. A row that cannot
                // be parsed is logged and skipped, so the remaining rows are still reaped.
                intent = Intent.parseUri(intentStr, 
                        Intent.URI_INTENT_SCHEME 
                        );
            } catch (URISyntaxException e) {
                Logger.error(TAG, "Could not create Intent from serialized version " + e);
                continue;
            }

            // The Intent's data URI string is what FileUtils.deleteFile receives as the file to
            // remove.
            final String fileToDelete = intent.getDataString();

            FileUtils.deleteFile(fileToDelete);
        }

        if (c != null){
            try {
                // The cursor is closed here, so callers must not use it afterwards. Any exception
                // from close is ignored.
                c.close();
            } catch (Exception e) {}
        }
    }

    /*****************************************************************
     * ContentProvider methods.
     *****************************************************************/

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;

        // Each _ID case rewrites the selection and has no break, so it runs the collection case
        // below with the narrowed selection.
        switch (uriMatcher.match(uri)) {
            case HistoryUriMatcher.CONTACT_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.CONTACT:
                /* Before deleting the records from the database, delete any
                 * files that they reference */
                try {
                    // Files are reaped before the rows are deleted, because afterwards the intents
                    // naming them can no longer be read. Inside queryIntentsForCalls the selection
                    // filters CallHistoryTable. A failure while reaping is only logged, and the
                    // delete still runs.
                    final Cursor fileReaperCursor = appHistory.queryIntentsForCalls(selection, selectionArgs);
                    reapReferencedFiles(fileReaperCursor);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception reaping referenced files " + e);
                }

                /* Delete the contact */
                count = contactHistory.deleteEntry(selection, selectionArgs);
                // Deleting a CallHistoryTable row fires contactDeleteApp, which removes that
                // number's AppHistoryTable rows, and appDeleteRemoteNum then removes their
                // RemoteNumHistoryTable rows. Observers are notified only when something was
                // removed.
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            case HistoryUriMatcher.APP_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.APP: 
                /* Before deleting the records from the database, delete any
                 * files that they reference */

                try {
                    String[] projection = new String[] { "intentString" };
                    // Only rows with flags bit 0 set have files to reap. For example, "timeStamp <
                    // ?" becomes "(timeStamp < ?) AND ((flags & 1) <> 0)". No placeholder is
                    // added, so the same selectionArgs still fit.
                    String new_selection = (selection == null) ? "((flags & 1) <> 0)"
                            : "(" + selection + ") AND ((flags & 1) <> 0)";
                    final Cursor fileReaperCursor = appHistory.queryEntries(projection, new_selection, selectionArgs, "_id");
                    reapReferencedFiles(fileReaperCursor);
                } catch (Exception e) {
                    Logger.error(TAG, "Exception reaping referenced files " + e);
                }

                /* Delete the app entry */
                count = appHistory.deleteEntry(selection, selectionArgs);
                Logger.info(TAG, "Number rows deleted: " + count);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
            case HistoryUriMatcher.REMOTE_NUM_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            // Remote number rows are deleted without reaping files. The remoteNumDeleteContact
            // trigger drops a number's CallHistoryTable row only once no remaining row carries
            // that number.
            case HistoryUriMatcher.REMOTE_NUM:
                /* Delete the remote number entry */
                count = remoteNumHistory.deleteEntry(selection, selectionArgs);
                Logger.info(TAG, "Number rows deleted: " + count);
                if (count > 0) {
                    getContext().getContentResolver().notifyChange(uri, null);
                }
                break;
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        final String type;
        // Item types answer single-row URIs and dir types answer collections. APP_BY_CALL_ID
        // returns a set of app rows, so it shares the app dir type.
        switch (uriMatcher.match(uri)) {
            case HistoryUriMatcher.CONTACT_ID:
                type = "vnd.android.cursor.item/vnd.alrodor.history.contact";
                break;
            case HistoryUriMatcher.CONTACT:
                type = "vnd.android.cursor.dir/vnd.alrodor.history.contact";
                break;
            case HistoryUriMatcher.APP_ID:
                type = "vnd.android.cursor.item/vnd.alrodor.history.app";
                break;
            case HistoryUriMatcher.APP:
            case HistoryUriMatcher.APP_BY_CALL_ID:
                type = "vnd.android.cursor.dir/vnd.alrodor.history.app";
                break;
            case HistoryUriMatcher.REMOTE_NUM_ID:
                type = "vnd.android.cursor.item/vnd.alrodor.history.remoteNumber";
                break;
            case HistoryUriMatcher.REMOTE_NUM:
                type = "vnd.android.cursor.dir/vnd.alrodor.history.remoteNumber";
                break;
            default:
                type = null;
                break;
        }
        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = null;
        switch (uriMatcher.match(uri)) {
            // Only collection URIs insert. Each returns the new row's URI, or null when the URI
            // names a single row or the insert throws SQLException.
            case HistoryUriMatcher.CONTACT_ID:
                /* Inserting at a specific contact ID is not supported */
                break;
            case HistoryUriMatcher.CONTACT:
                Logger.info(TAG, "Adding a history contact entry");
                try {
                    // remoteNumber is declared unique on conflict ignore, so inserting a number
                    // that is already present adds no row.
                    long id = contactHistory.insertEntry(values);
                    result = ContentUris.withAppendedId(uri, id);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                catch (SQLException e) {
                }
                break;
            case HistoryUriMatcher.APP_ID:
                /* Inserting at a specific ID is not supported, see CONTACT_ID case above */
                break;
            case HistoryUriMatcher.APP:
                Logger.info(TAG, "Adding a history app entry");
                try {
                    long appId = appHistory.insertEntry(values);

                    // insert returns -1 on failure, so the linked remote number row is written
                    // only for a row that was actually inserted.
                    if (appId > 0) {
                        String intentString = null;
                        String myNumber = ContactDetails.getLocalNumber();
                        String remoteNumber = ContactDetails.getRemoteNumber();

                        /* Let's get the normalized remote number. Before trying
                         * to do the normalization, double check to make sure that
                         * we actually have the numbers that we need */
                        if ((myNumber == null) || (remoteNumber == null)) {
                            Logger.error(TAG, "My number or remote number not found");
                        } else {
                            // Normalizing against the local number lets different spellings of one
                            // remote number land on the same CallHistoryTable row. The result is
                            // kept in intentString.
                            intentString = numberNormalizer.toE164OrFallback(remoteNumber, myNumber);
                            Logger.verbose(TAG, "Normalized number from " + remoteNumber + 
                                    " to " + intentString);
                        }

                        /* If we weren't able to get a remote number, record the
                         * entry under an "unknown number". */
                        HistoryEntry histEntry = new HistoryEntry();
                        if (intentString == null) {
                            // Entries without a usable number are grouped under the localized
                            // unknown-number string, which then becomes a CallHistoryTable row
                            // like any other number.
                            histEntry.remoteNumber = getContext().getString(R.string.history_unknown_number);
                        } else {
                            histEntry.remoteNumber = intentString;
                        }

                        /* Insert the remote number into our history */
                        histEntry.rowId = appId;
                        // The RemoteNumHistoryTable row reuses the app row's _id.
                        // queryByRemoteNumber joins on this shared key, and the appDeleteRemoteNum
                        // trigger matches on it.
                        final ContentValues remoteNumberValues = new ContentValues();
                        if (histEntry.rowId > 0) {
                            remoteNumberValues.put("_id",
                                                   histEntry.rowId);
                        }
                        if (histEntry.remoteNumber != null) {
                            remoteNumberValues.put("remoteNumber",
                                                   histEntry.remoteNumber);
                        }
                        // This insert must follow the app insert. Its triggers add a
                        // CallHistoryTable row for a new number, then set latestEntry to the
                        // newest timeStamp among that number's app rows, which now includes the
                        // row just added. Its return value is not checked.
                        remoteNumHistory.insertEntry(remoteNumberValues);

                        // Observers get the app row's URI with its _id appended, for example
                        // app/42.
                        result = ContentUris.withAppendedId(uri, appId);
                        getContext().getContentResolver().notifyChange(result, null);
                    }
                }

                catch (SQLException e) {
                }
                break;
            case HistoryUriMatcher.APP_BY_CALL_ID:
                /* Inserting by remote number is not supported */
                break;
            case HistoryUriMatcher.REMOTE_NUM_ID:
                /* Inserting at a specific ID is not supported, see CONTACT_ID case above */
                break;
            case HistoryUriMatcher.REMOTE_NUM:
                Logger.info(TAG, "Adding a history remote number entry");
                try {
                    // Triggers on RemoteNumHistoryTable also create the CallHistoryTable row for
                    // the inserted number and refresh its latestEntry.
                    long remoteNumIdIgnored = remoteNumHistory.insertEntry(values);
                    result = ContentUris.withAppendedId(uri, remoteNumIdIgnored);
                    getContext().getContentResolver().notifyChange(result, null);
                }
                catch (SQLException e) {
                }
                break;
        }

        return result;
    }

    @Override
    public boolean onCreate() {
        Logger.info(TAG, "Starting History content provider");

        Context context = this.getContext();
        // The normalizer is built before the adapters so it exists before any insert. Its context
        // wrapper is kept in historyContext.
        historyContext = new HistoryDbContext(context);
        numberNormalizer = historyContext.getNumberNormalizer();

        uriMatcher = new HistoryUriMatcher();
        boolean result = true;
        try {
            // All three adapters open the same history.db, and the first open runs
            // HistoryDbHelper.onCreate or onUpgrade. An SQLiteException from any open makes
            // onCreate return false.
            contactHistory = new CallHistoryAdapter(context);
            contactHistory.open();

            appHistory = new AppHistoryAdapter(context);
            appHistory.open();

            remoteNumHistory = new RemoteNumHistoryAdapter(context);
            remoteNumHistory.open();

        } catch (SQLiteException e) {
            Logger.error(TAG, "exception on opening databases: " + e);
            result = false;
        }
        return result;
    }

    @Override
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        Cursor result = null;

        switch (uriMatcher.match(uri)) {
            case HistoryUriMatcher.CONTACT_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.CONTACT:
                result = contactHistory.queryEntries(projection,
                                                     selection,
                                                     selectionArgs,
                                                     sortOrder);
                break;
            case HistoryUriMatcher.APP_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.APP:
                result = appHistory.queryEntries(projection,
                                                 selection,
                                                 selectionArgs,
                                                 sortOrder);
                break;
            case HistoryUriMatcher.APP_BY_CALL_ID:
                /* The remote number is taken from the URI, and used to get
                 * the list of apps that communicated with it */
                String remoteNumber = uri.getPathSegments().get(2);
                result = appHistory.queryByRemoteNumber(remoteNumber,
                                                        projection,
                                                        selection,
                                                        selectionArgs,
                                                        sortOrder);
                break;
            case HistoryUriMatcher.REMOTE_NUM_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.REMOTE_NUM:
                result = remoteNumHistory.queryEntries(projection,
                                                        selection,
                                                        selectionArgs,
                                                        sortOrder);
                break;
        }
        /* The triggers carry a change in one table to the others, so every
         * cursor is told of any change made through this provider */
        if (result != null) {
            result.setNotificationUri(getContext().getContentResolver(), HistoryProvider.contentUri);
        }
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case HistoryUriMatcher.CONTACT_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.CONTACT:
                count = contactHistory.updateEntry(values, selection, selectionArgs);
                break;
            case HistoryUriMatcher.APP_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            case HistoryUriMatcher.APP:
                count = appHistory.updateEntry(values, selection, selectionArgs);
                break;
            case HistoryUriMatcher.REMOTE_NUM_ID:
                /* If the ID variant is used, modify the selection to filter by
                 * the ID in the URI as well */
                selection = buildSelection(selection, uri, "_id");
            // The _ID cases narrow the selection and fall through as in delete. An update that
            // changes remoteNumber fires triggers that add the new number's CallHistoryTable row
            // and drop the old number's row once nothing refers to it.
            case HistoryUriMatcher.REMOTE_NUM:
                count = remoteNumHistory.updateEntry(values, selection, selectionArgs);
                break;
        }
        return count;
    }
}
