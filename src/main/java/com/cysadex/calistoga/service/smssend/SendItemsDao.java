package com.cysadex.calistoga.service.smssend;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.Logger;

/**
 * Management of the SMS items to be sent
 * 
 */
public final class SendItemsDao {

	private final SendItemsOpenHelper helper;
	private final SmsSendContext service;
	/**
	 * One ContentValues is shared by all writes and cleared first each time, so writes must not
	 * run concurrently.
	 */
	private final ContentValues values = new ContentValues(7);
	
	public SendItemsDao(SmsSendContext service) {
		this.service = service;
		helper = new SendItemsOpenHelper(this.service);
	}
	
	/**
	 * Changes only the state column of the given row. An unknown rowId updates nothing.
	 */
	private void setState(long rowId, int state) {
		values.clear();
		values.put("state", state);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("senditems", 
				values, 
				"_id=?", 
				new String[] {Long.toString(rowId)});

	}
	
	public final void close2() {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.close();
	}

	public final void markSent(long rowId) {
		setState(rowId, 4);
	}

	/**
	 * Items without an attachment go straight to state 1, ready to send. Items with one stay at
	 * the default 0, awaiting upload. flags true is stored as 1.
	 */
	public final void insert2(String recipient, String text, String attachment,
			String mimeType, String correlator, boolean flags) {	
		values.clear();
		values.put("destnum", recipient);
		values.put("statscorr", correlator);
		values.put("smstext", text);
		
		values.put("fileurl", attachment);
		values.put("mimetype", mimeType);
		int flagsi = flags ? 1 : 0;
		values.put("flags", flagsi);
		
		if (attachment == null)
			values.put("state", 1);
		
		SQLiteDatabase db = helper.getWritableDatabase();
		db.insert("senditems", "destnum", values);
	}

	/**
	 * Returns rows oldest first by _id. The caller must close the cursor.
	 */
	public final Cursor queryNotUploaded() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("senditems",
		SmsSendColumns.SEND_PROJECTION,
		"state=0", 
		null,
		null,
		null,
		"_id");
		return c;
	}

	public final void markFailed(long rowId) {
		setState(rowId, 3);
	}

	/**
	 * Sets the hosted URL and state 1 in one update, then deletes the local file.
	 */
	public final void markUploaded(long rowId, String url, String filename) {
		values.clear();
		values.put("hosturl", url);
		values.put("state", 1);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("senditems", 
				values, 
				"_id=?", 
				new String[] {Long.toString(rowId)});
		if (filename != null) {
			Logger.info("SMSSendDB", "Removing file " + filename + " now it's on the server");
			FileUtils.deleteFile(filename);
		}
	}

	/**
	 * Stores attempts+1, so the caller passes the count it last read. For example, 9 becomes 10,
	 * which reaches the deleteFailed limit.
	 */
	public final void incrementUploadAttempts(long rowId, int attempts) {
		Logger.verbose("SMSSendDB", "Increment upload attempts from " + attempts + " for " + rowId);
		values.clear();
		values.put("uploadattempts", attempts+1);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("senditems", 
				values, 
				"_id=?", 
				new String[] {Long.toString(rowId)});
	}

	public final Cursor queryReadyToSend() {
		SQLiteDatabase db = helper.getWritableDatabase();
		Cursor c = db.query("senditems",
		SmsSendColumns.SEND_PROJECTION,
		"state=1", 
		null,
		null,
		null,
		"_id");
		return c;
	}

	public final void resetToPending(long rowId) {
		setState(rowId, 1);
	}

	/**
	 * Deletes the files of matching rows first, reading column 2 of STATUS_PROJECTION as the file
	 * name. Then it deletes every row with 10 or more upload attempts or 5 or more SMS attempts
	 * and returns the row count.
	 */
	public final int deleteFailed() {
		Cursor exp = null;
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			exp = db.query("senditems",
					SmsSendStatusColumns.STATUS_PROJECTION,
					"(state=0) and ((flags&1) <> 0) and ((uploadattempts>=10) or (smsattempts>=5))", 
					null,
					null,
					null,
					"_id");	  
			while (exp.moveToNext()) {
				String filename = exp.getString(2);
				FileUtils.deleteFile(filename);
			}
			if (exp != null) exp.close();
		} catch (Exception e) {
			// Failures while removing files are ignored; the rows are still deleted below
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("senditems",
				"(uploadattempts>=10) or (smsattempts>=5)",
				null);
	}

	/**
	 * Records a send attempt and sets state 2 in the same update.
	 */
	public final void incrementSmsAttempts(long rowId, int attempts) {
		values.clear();
		values.put("smsattempts", attempts+1);
		values.put("state", 2);
		SQLiteDatabase db = helper.getWritableDatabase();
		db.update("senditems", 
				values, 
				"_id=?", 
				new String[] {Long.toString(rowId)});
	}

	public final void requeue(long rowId) {
		setState(rowId, 1);
	}

	/**
	 * Removes every row. Files on disk are not touched.
	 */
	public final int deleteAll() {
		SQLiteDatabase db = helper.getWritableDatabase();
		return db.delete("senditems", null, null);
	}
}
