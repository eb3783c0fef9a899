package com.cysadex.calistoga.launchers.web;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * Interface to the database used to store web plugin configuration
 */
public interface WebPluginRepository {
	/**
	 * Removes every row with this name and returns the count.
	 */
	int deleteByName(String name);
	
	long insert(ContentValues values);
	
	void close();

	/**
	 * The caller must close the returned cursor.
	 */
	Cursor queryAll();

	boolean exists(String name);
}
