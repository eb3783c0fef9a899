/*
 * Wraps the AppHistoryTable of the shared history.db database for HistoryContentProvider. Plain
 * insert, update, delete and query calls pass straight to SQLiteDatabase. Two raw queries also
 * reach across RemoteNumHistoryTable and CallHistoryTable, relying on each app row and its remote
 * number row sharing the same _id. open() must be called once before any other method, because
 * every data method uses the database field it sets. A static projection map rewrites bare column
 * names as AppHistoryTable-qualified names so they stay unambiguous in joins.
 */
package com.cysadex.calistoga.service.history;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.cysadex.calistoga.util.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * A class that deals with the AppHistoryTable table.
 *
 */
public final class AppHistoryAdapter {
    /**
     * The helper always opens history.db at schema version 4, and it creates or upgrades the
     * tables the first time open() obtains a database.
     */
    private final HistoryDbHelper dbHelper;
    /**
     * Null until open() runs, and read-only if the writable open failed.
     */
    private SQLiteDatabase database;
    /**
     * Keys are column names as callers write them and values are the same names prefixed with
     * AppHistoryTable. The map serves as the SQLiteQueryBuilder projection map and as the lookup
     * table for qualifyColumns.
     */
    private static final Map projectionMap = new HashMap();

    static {
        projectionMap.put("_id", "AppHistoryTable._id");
        projectionMap.put("appName", "AppHistoryTable.appName");
        projectionMap.put("componentName", "AppHistoryTable.componentName");
        projectionMap.put("direction", "AppHistoryTable.direction");
        projectionMap.put("flags", "AppHistoryTable.flags");
        projectionMap.put("icon", "AppHistoryTable.icon");
        projectionMap.put("intentString", "AppHistoryTable.intentString");
        projectionMap.put("longDesc", "AppHistoryTable.longDesc");
        projectionMap.put("packageName", "AppHistoryTable.packageName");
        projectionMap.put("shortDesc", "AppHistoryTable.shortDesc");
        projectionMap.put("timeStamp", "AppHistoryTable.timeStamp");
    }

    /**
     * Construct a new AppHistoryAdapter object with a given context
     * 
     * @param ctx The context under which to operate
     */
    public AppHistoryAdapter(Context ctx) {
        dbHelper = new HistoryDbHelper(ctx, 
                                       "history.db", 
                                       null, 4);
    }

    /* Takes a string of columns separated by spaces and qualifies them with
     * the app history table name. (This allows the string to be used in SQL
     * queries safely for multiple tables.)
     */
    private static String qualifyColumns(String preQualifyColumns) {
        // Null input returns null, so a missing where clause or sort order stays absent when
        // passed to the query builder.
        String qualifiedColumns = null;

        if (preQualifyColumns != null) {
            // Splitting on runs of spaces means only space-separated tokens are mapped. For
            // example, "timeStamp DESC" becomes "AppHistoryTable.timeStamp DESC ", while "_id=?"
            // stays one unmapped token and is left as written. The result always ends with a
            // space.
            String [] columns = preQualifyColumns.split(" +");
            StringBuilder sb = new StringBuilder();

            for (String column : columns) {
                /* If possible, map the given db query column name to
                 * a fully-qualified table column name. If it cannot be 
                 * found leave it as it is (this allows key words, etc 
                 * to be left alone). */
                String mappedColumn;
                mappedColumn = (String) projectionMap.get(column);
                if (mappedColumn != null) {
                    sb.append(mappedColumn);
                }
                else {
                    sb.append(column);
                }
                sb.append(" ");
            }

            qualifiedColumns = sb.toString();
        }

        return qualifiedColumns;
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
        Logger.info("AppHistoryDBAdapter", "updating app history entry");
        return database.update("AppHistoryTable",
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
        Logger.info("AppHistoryDBAdapter", "removing app history entry");
        // Each deleted row fires the appDeleteRemoteNum trigger, which removes the
        // RemoteNumHistoryTable row with the same _id. That can in turn drop the number's
        // CallHistoryTable row once nothing else refers to it. A null selection deletes every row.
        return database.delete("AppHistoryTable",
                selection, selectionArgs);
    }

    /**
     * Add a new entry to the app history table. 
     * 
     * @param insertValues A ContentValues object with column names and values
     * @return The row ID of the inserted row
     */
    public final long insertEntry(ContentValues insertValues) {
        Logger.info("AppHistoryDBAdapter", "adding app history entry");
        // Returns the new _id, or -1 if the insert fails. The provider reuses this _id as the key
        // of the matching RemoteNumHistoryTable row.
        return database.insert("AppHistoryTable", null, 
            insertValues);
    }

    /**
     * Gets a cursor containing all app history entries for a particular remote number,
     * by joining AppHistoryTable with RemoteNumHistoryTable on their _id columns.
     * 
     * @param remoteNumber The number to look up
     * @param projection     Same as the projection in a SQL query
     * @param where          Same as the where clause in a SQL query
     * @param selectionArgs  Same as the selection args in a SQL query
     * @param sortOrder      Same as the order by string in a SQL query
     * @return Cursor with all interactions with the contact that was looked up
     */
    public final Cursor queryByRemoteNumber(String remoteNumber, String [] projection, 
            String where, String [] selectionArgs, String sortOrder) {

        Logger.verbose("AppHistoryDBAdapter", "retrieving an app history entry for " 
                + remoteNumber);

        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        /* App entries and their remote numbers share the same _id */
        qb.setTables("AppHistoryTable join RemoteNumHistoryTable on AppHistoryTable._id = RemoteNumHistoryTable._id");
        // Together these three calls add RemoteNumHistoryTable.remoteNumber='<number>' to the
        // builder's where clause, and the builder ANDs that with the caller's where. The number is
        // quoted and escaped as a literal rather than bound, so selectionArgs only fill
        // placeholders in the caller's where.
        qb.appendWhere("RemoteNumHistoryTable");
        qb.appendWhere(".remoteNumber=");
        qb.appendWhereEscapeString(remoteNumber);

        /* Map the column names to table-qualified names */
        qb.setProjectionMap(projectionMap);

        /* Qualify each mentioned column with the table name to avoid
         * ambiguities. */
        sortOrder = AppHistoryAdapter.qualifyColumns(sortOrder);
        where = AppHistoryAdapter.qualifyColumns(where);

        /* Build the final query and run it with rawQuery() */
        String sqlString = qb.buildQuery(projection,
                                         where,
                                         selectionArgs,
                                         null,
                                         null,
                                         sortOrder,
                                         null);                 /* Don't limit number of entries to be returned */
        
        Logger.verbose("AppHistoryDBAdapter", sqlString);
        return database.rawQuery(sqlString, selectionArgs);
    }

    /**
     * Get a cursor for the AppHistoryTable.
     * 
     * @param projection The columns to return
     * @param selection The where clause (or null for no filtering)
     * @param selectionArgs Arguments for the where clause
     * @param sortOrder A sort string (or null for no sorting)
     * @return The resulting cursor
     */
    public final Cursor queryEntries(String [] projection, String selection, 
                        String [] selectionArgs, String sortOrder) {
        Logger.verbose("AppHistoryDBAdapter", "retrieving an app history entry");

        return database.query("AppHistoryTable",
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
    public final AppHistoryAdapter open() {
        Logger.info("AppHistoryDBAdapter", "Opening App History database");
        try {
            // getWritableDatabase runs HistoryDbHelper.onCreate or onUpgrade on first use. If it
            // throws SQLiteException, a read-only connection is taken instead, and later inserts,
            // updates and deletes fail at the database. An exception from getReadableDatabase
            // itself reaches the caller.
            database = dbHelper.getWritableDatabase();
        }
        catch (SQLiteException e) {
            database = dbHelper.getReadableDatabase();
        }
        return this;
    }

    /* Returns a cursor that, for a given selection of the call history table, gets any intents which reference remote files */
    public final Cursor queryIntentsForCalls (String selection, String[] selectionArgs) {
        // The selection applies to CallHistoryTable. The nested subqueries map the chosen calls to
        // their numbers, then to RemoteNumHistoryTable _ids, and return the intentString of app
        // rows sharing those _ids whose flags have bit 0 set. A null selection becomes WHERE 1,
        // which matches every call. For example, "_id = 7" picks call 7, its number, and every
        // flagged app entry recorded for that number.
        String sqlString = "SELECT intentString FROM AppHistoryTable WHERE (flags & 1) <> 0 AND _id IN (SELECT _id FROM RemoteNumHistoryTable WHERE remoteNumber IN (SELECT remoteNumber FROM CallHistoryTable WHERE "
                + ((selection == null) ? "1" : selection) + "));";
        return database.rawQuery(sqlString, selectionArgs);
    }
}
