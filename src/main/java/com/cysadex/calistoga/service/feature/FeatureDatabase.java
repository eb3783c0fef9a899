/*
 * Stores feature grants as rows of the "errorStats" table, each with a feature code (errorType),
 * product code (subType), level (count) and severity. The constructor starts an OpenDatabaseTask
 * that later sets database and calls the listener, so every method here must wait for onReady.
 * Levels are read back per feature, and products per code.
 */
package com.cysadex.calistoga.service.feature;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

final class FeatureDatabase {
	private static String[] countColumns = {"count"};

	ErrorStatsDbHelper dbHelper;
	SQLiteDatabase database;
	ReadyListener listener;

	FeatureDatabase(Context context, ReadyListener listener) {
		dbHelper = new ErrorStatsDbHelper(context);
		this.listener = listener;

		// Once the database is fully opened, onPostExecute on the AsyncTask will call
		// back to the listener
		new OpenDatabaseTask(this).execute((Object[]) null);
	}

	/**
	 * Keeps the largest count among all rows for the feature, so rows of 10000 and 500 give 10000;
	 * with no matching rows the result is 0.
	 */
	final int getMaxErrorCount(Feature f) {
		Cursor result =
			database.query("errorStats",
					countColumns, 
					"errorType = ?", 
					new String[] {f.getProductCode()},
					null,
					null,
					null);

		int count = 0;
		if (result.moveToFirst()) {
			do {
				int c = result.getInt(0);
				if (c > count) {
					count = c;
				}
			} while (result.moveToNext());
		}

		result.close();
		return count;
	}

	final void deleteBySeverity(int severity) {
		database.delete("errorStats",
				"severity = ?",
				new String[] {Integer.toString(severity)});
	}

	/**
	 * Inserts one row per grant inside one transaction, reusing cv, whose puts overwrite the
	 * previous grant's values each time.
	 */
	final void saveErrorCounts(Product product, int severity) {
		ContentValues cv = new ContentValues();

		database.beginTransaction();
		for (FeatureEntry e : product.getGrants()) {
			cv.put("errorType", e.feature.getProductCode());
			cv.put("subType", product.getCode());
			cv.put("count", e.timeout);
			cv.put("severity", severity);
			database.insert("errorStats", null, cv);
		}

		database.setTransactionSuccessful();
		database.endTransaction();
	}

	/**
	 * Returns each distinct product code stored with severity 1, mapped back through
	 * Product.fromCode, which yields null for an unknown code.
	 */
	final Product[] loadProducts() {
		Cursor result = database.query(true,
				"errorStats",
				new String[] {"subType"},
				"severity = 1",
				null,
				null,
				null,
				null,
				null);

		Product[] ret = new Product[result.getCount()];

		// On an empty cursor ret has length 0, so the loop never reads a row.
		result.moveToFirst();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = Product.fromCode(result.getString(0));
			result.moveToNext();
		}

		result.close();
		return ret;
	}

	final void deleteErrorCounts(Product product, int severity) {
		database.delete("errorStats", 
				"subType = ? AND severity = ?", 
				new String[] {product.getCode(), Integer.toString(severity)});
	}
}
