/*
 * Opens the weblauncherDB database at version 2 and creates the webplugins table from
 * WebPluginSchema on first use.
 */
package com.cysadex.calistoga.launchers.web;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class WebPluginDbHelper extends SQLiteOpenHelper {

	public WebPluginDbHelper(Context context) {
		super(context, "weblauncherDB", null, 2);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(WebPluginSchema.pluginTable.createSql());
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A stored version above 2 drops and recreates the table and loses its rows, one below 2
		// throws, and 2 itself changes nothing.
		if (oldVersion > 2) {
			db.execSQL(WebPluginSchema.pluginTable.dropSql());
			onCreate(db);
		} else if (oldVersion < 2) {
			throw new RuntimeException("Need to write database upgrade code!");
		}
	}
}
