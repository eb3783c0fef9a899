package com.cysadex.calistoga.launchers.web;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysadex.calistoga.util.Logger;

/**
 * Interface to the database used to store web plugin configuration
 */
public final class WebPluginDatabase implements WebPluginRepository {
	private final WebPluginDbHelper buttonDb;
	private SQLiteDatabase buttonDbRW;
	
	/**
	 * If the database cannot be opened, it is deleted and opened once more, so all stored plugins
	 * are lost. A second failure propagates to the caller.
	 */
	public WebPluginDatabase(Context context) {
		buttonDb = new WebPluginDbHelper(context);
		try {
			buttonDbRW = buttonDb.getWritableDatabase();
		} catch (Exception e) {
			Logger.error("DBAdapterImpl", "exception opening button DB", e);
			context.deleteDatabase("weblauncherDB");
			buttonDbRW = buttonDb.getWritableDatabase();
		}
	}
	
    /**
     * Delete the entries with the given name.
     * @return the number of rows deleted.
     */
    @Override
    public final int deleteByName(String name) {
    	return buttonDbRW.delete(
    			"webplugins", 
    			"name= ?", 
    			new String [] { name } );
    }

    /**
     * Add or replace an entry in the web plugin table
     * @param values ContentValues containing the plugin definition
     * @return The row ID of the new or updated row, otherwise -1
     */
	@Override
	public final long insert(ContentValues values) {
		// Because name is unique, a row with an existing name replaces the old row instead of
		// adding a second one.
		return buttonDbRW.replace("webplugins", "name", values);
	}
	
	/**
	 * Close the database
	 */
	@Override
	public final void close(){
		// Closing the helper also closes buttonDbRW, so no method may be called afterwards.
		buttonDb.close();
	}

	@Override
	public final Cursor queryAll() {
		// Returns every column of every row; the caller owns the cursor and must close it.
		return buttonDbRW.query("webplugins", 
				null, null, null, null, null, null);
	}

	/**
	 * Return true if a plugin with this name exists
	 */
	@Override
	public final boolean exists(String name) {
		Cursor cursor = buttonDbRW.query(
				"webplugins",
				new String[] { "_id" },
				"name = ?",
				new String[] { name },
				null, null, null);
		// The cursor is closed even if counting throws.
		try {
			return cursor.getCount() > 0;
		} finally {
			cursor.close();
		}
	}
}
