package com.cysadex.calistoga.service.feature;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;

import com.cysadex.calistoga.util.Logger;

/**
 * Task that opens the Feature database in the background.
 */
final class OpenDatabaseTask extends AsyncTask {
	private FeatureDatabase featureDb;

	/**
	 * Runs on a background thread; the helper is read through the FeatureDatabase package fields.
	 */
	OpenDatabaseTask(FeatureDatabase featureDb) {
		this.featureDb = featureDb;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		SQLiteDatabase db = null;
		// First, we try opening the database writable.
		try {
			db = featureDb.dbHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Logger.warning("FeatureDb", "Couldn't open Feature database writable" + e);
			// If we can't open the database writable, try readable.
			try {
				// Falls back to read-only access. If this also fails, null is returned and onReady
				// is never called.
				db = featureDb.dbHelper.getReadableDatabase();
			} catch (SQLiteException sqle) {
				Logger.error("FeatureDb", "Couldn't open Feature Database at all!", e);
			}
		}
		return db;
	}

	@Override
	protected final void onPostExecute(Object result) {
		SQLiteDatabase db = (SQLiteDatabase) result;
		// Runs on the UI thread, so the database is set before the listener is told it is ready.
		if (db != null) {
			featureDb.database = db;
			featureDb.listener.onReady();
		}
	}
}
