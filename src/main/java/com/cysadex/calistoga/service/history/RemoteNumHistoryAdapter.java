/*
 * Wraps RemoteNumHistoryTable in history.db with the same open-then-use pattern as the app
 * adapter. open() must run before the data methods, which pass straight to SQLiteDatabase. Every
 * row change here fires the schema's triggers, which add, refresh or remove CallHistoryTable rows
 * for the affected numbers.
 */
package com.cysadex.calistoga.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cysadex.calistoga.util.Logger;

public final class RemoteNumHistoryAdapter {
    private HistoryDbHelper dbHelper;
    /**
     * Null until open() runs, and every data method dereferences it.
     */
    private SQLiteDatabase database;

    /**
     * Construct a new RemoteNumHistoryAdapter object with a given context
     * 
     * @param ctx The context under which to operate
     */
    public RemoteNumHistoryAdapter(Context ctx) {
        // Uses the same file and version as the other adapters, so whichever opens first creates
        // or upgrades the shared schema.
        dbHelper = new HistoryDbHelper(ctx, 
                                       "history.db",
                                       null,
                                       4);
    }

    /**
     * Update the database with changes to an entry.
     * 
     * @param updateValues A ContentValues object containing pairs of column names and new values
     * @param selection The where clause for the update
     * @param selectionArgs Arguments for the where clause
     * @return The number of rows affected
     */
    public final int updateEntry(ContentValues updateValues, String selection, String[] selectionArgs) {
        Logger.info("RemoteNumHistoryDBAdapter", "updating RemoteNum history entry");
        // Changing remoteNumber fires triggers that add a call row for the new number and drop the
        // old number's row when nothing else refers to it.
        return database.update("RemoteNumHistoryTable",
                updateValues, selection, selectionArgs );
    }

    /**
     * Delete the specified record from the database.
     * 
     * @param selection The where clause for the deletion
     * @param selectionArgs Arguments for the where clause
     * @return The number of records deleted
     */
    public final int deleteEntry (String selection, String[] selectionArgs) {
        Logger.info("RemoteNumHistoryDBAdapter", "removing RemoteNum history entry");
        // After each deleted row, remoteNumDeleteContact removes the number's CallHistoryTable row
        // if no other row still holds that number.
        return database.delete("RemoteNumHistoryTable",
                selection, selectionArgs);
    }

    /**
     * Add a new entry to the RemoteNumHistoryTable.
     * 
     * @param insertValues A ContentValues object with column names and values
     * @return The row ID of the inserted row
     */
    public final long insertEntry(ContentValues insertValues) {
        Logger.info("RemoteNumHistoryDBAdapter", "adding RemoteNum history entry");
        // Returns the new row id, or -1 on failure. The insert triggers ensure a CallHistoryTable
        // row exists for the number and set its latestEntry from the linked app rows.
        return database.insert("RemoteNumHistoryTable", null, 
            insertValues);
    }

    /**
     * Get a cursor for the RemoteNumHistoryTable.
     * 
     * @param projection The columns to return
     * @param selection The where clause (or null for no filtering)
     * @param selectionArgs Arguments for the where clause
     * @param sortOrder A sort string (or null for no sorting)
     * @return The resulting cursor
     */
    public final Cursor queryEntries(String [] projection, String selection, 
                        String [] selectionArgs, String sortOrder) {
        Logger.verbose("RemoteNumHistoryDBAdapter", "retrieving an RemoteNum history entry");

        // No join is involved, so column names are used as given, without the qualification the
        // app adapter applies.
        return database.query("RemoteNumHistoryTable",
                projection, selection, selectionArgs, 
                null /* table group */, 
                null /* table filter */, 
                sortOrder /* sort order */);
    }

    /**
     * Open connection to the database
     * 
     * @return A pointer to the opened database
     */
    public final RemoteNumHistoryAdapter open() {
        Logger.info("RemoteNumHistoryDBAdapter", "Opening RemoteNum History database");
        // Falls back to a read-only connection if the writable one cannot be opened. An
        // SQLiteException from that fallback reaches the provider's onCreate.
        try {
            database = dbHelper.getWritableDatabase();
        }
        catch (SQLiteException e) {
            database = dbHelper.getReadableDatabase();
        }
        return this;
    }
}
