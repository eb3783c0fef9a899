package com.cysadex.calistoga.service.smssend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.db.IntegerColumn;

/**
 * The <code>SQLiteOpenHelper</code> implementation for the SMS send database.
 *
 */
public final class SendItemsOpenHelper extends SQLiteOpenHelper {
	/**
	 * Raising this runs onUpgrade on databases created at a lower version.
	 */
	private static final int VERSION = 3;

	/**
	 * Create a new <code>SendItemsOpenHelper</code>.
	 *
	 * @param context the current <code>Context</code>
	 */
	public SendItemsOpenHelper(Context context) {
		super(context, "smssenditems", null, VERSION);
	}

	/* (non-Javadoc)
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL(SendItemsSchema.TABLE.createSql());
	}

	/**
	 * Version 2 is upgraded by adding the flags column. Version 1 is rejected, and a
	 * version newer than this one drops and recreates the table.
	 */
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A newer on-disk version drops and recreates the table, discarding all queued items.
		if (oldVersion > VERSION) {
			db.execSQL(SendItemsSchema.TABLE.dropSql());
			onCreate(db);
		} else if (oldVersion < VERSION) {
			// A version 1 database fails to open with this exception.
			if (oldVersion == 1) {
				throw new RuntimeException("Encountered unexpected database version (1)");
			} else if (oldVersion < VERSION) {
				Logger.warning("OpenHelper", 
						"Upgrading database from version " + oldVersion + " to version " + 
						VERSION);
				Logger.verbose("OpenHelper", "Building alter string");
				StringBuilder sb = new StringBuilder();
				sb.append("ALTER TABLE ");
				sb.append("senditems");
				sb.append(" ADD COLUMN ");
				(new IntegerColumn("flags", 0)).appendDefinition(sb);
				sb.append(";");
				Logger.verbose("OpenHelper", "Running alter string " + sb.toString());
				db.execSQL(sb.toString());
			}
		}

	}

}
