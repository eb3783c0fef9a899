package com.cysadex.calistoga.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.cysadex.calistoga.util.Logger;

/**
 * The database adapter for the contact history db
 */
public final class CallHistoryAdapter {
    private HistoryDbHelper dbHelper;
    /**
     * Stays null until open() is called. update, delete, insert and query all use it, so open()
     * must come first.
     */
    private SQLiteDatabase database;

    /**
     * Constructor
     * 
     * @param context
     *            the context to get resources from
     */
    public CallHistoryAdapter(final Context context) {
        dbHelper = new HistoryDbHelper(context, "history.db",
                null, 4);
    }

    /**
     * Update the specified row
     * 
     * @param values
     *            the new values
     * @param where
     *            the where clause
     * @param whereArgs
     *            the arguments for the where clause
     * @return how many rows were updated
     */
    public final int updateEntry(final ContentValues values, String where,
            String[] whereArgs) {
        Logger.info("ContactHistoryDBAdapter",
                "updating call history entry");
        // A null where clause updates every row of CallHistoryTable. The return value is the
        // number of rows changed.
        return database.update("CallHistoryTable", values,
                where, whereArgs);
    }

    /**
     * Delete an entry from the call history
     * 
     * @param where
     *            the where clause
     * @param whereArgs
     *            the arguments for the where clause
     * @return how many rows were deleted
     */
    public final int deleteEntry(String where, String[] whereArgs) {
        Logger.info("ContactHistoryDBAdapter",
                "removing call history entry");
        // A null where clause deletes every row.
        return database.delete("CallHistoryTable", where,
                whereArgs);
    }

    /**
     * Insert an entry into the call history
     * 
     * @param values
     *            the values for the new call entry
     * @return the id of the new row
     */
    public final long insertEntry(final ContentValues values) {
        Logger.info(
                "ContactHistoryDBAdapter", "adding call history entry");
        // remoteNumber is the null-column hack: an empty values set still inserts a row, with
        // remoteNumber set to NULL. SQLiteDatabase.insert returns -1 on failure instead of
        // throwing.
        return database.insert("CallHistoryTable",
                "remoteNumber", values);
    }

    /**
     * Get call history entries
     * 
     * @param columns
     *            the columns to retrieve
     * @param where
     *            the where clause
     * @param whereArgs
     *            the where arguments
     * @param orderBy
     *            how to order the results
     * @return the cursor for the results
     */
    public final Cursor queryEntries(final String[] columns,
            final String where, final String[] whereArgs, final String orderBy) {
        Logger.verbose("ContactHistoryDBAdapter",
                "retrieving a call history entry");
        // No grouping or having clause is used. The caller owns the returned cursor and must close
        // it.
        return database.query("CallHistoryTable", columns,
                where, whereArgs, null, null, orderBy);
    }

    /**
     * Open Call History db (has side effect of creating database if required)
     * 
     * @return the Contact History DB Adapter
     */
    public final CallHistoryAdapter open() {
        Logger.info("ContactHistoryDBAdapter",
                "Opening Contact History database");

        // If a writable handle cannot be opened, fall back to a read-only one. Through that handle
        // only queryEntries can succeed; writes do not.
        try {
            database = dbHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            database = dbHelper.getReadableDatabase();
        }

        return this;
    }
}
