package com.cysadex.calistoga.service.sms;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.cysadex.calistoga.service.registration.SmsNonceParser;
import com.cysadex.calistoga.util.Logger;

/**
 * Scans new inbox messages and deletes whole conversations containing a message the parser
 * accepts. This catches messages that reached the inbox anyway.
 */
public final class SmsInboxObserver extends ContentObserver {
	private static final Uri inboxUri = Uri.parse("content://sms/inbox");
	private static final Uri smsUri = Uri.parse("content://sms/");
	private static final Uri conversationsUri = Uri.parse("content://sms/conversations");

	private static final String[] projection = new String[] {"_id","body","thread_id"};
	
	private final SmsNonceParser codeMatcher;

	private final Context context;

	private long lastQueryTime;

	public SmsInboxObserver(Context context, Handler handler) {
		super(handler);
		this.context = context;
		// Starting from construction time means messages already in the inbox are never scanned.
		lastQueryTime = System.currentTimeMillis();
		codeMatcher = new SmsNonceParser(context);
	}
	
	public final void register() {
		ContentResolver res = context.getContentResolver();
		res.registerContentObserver(smsUri, true, this);
		// One scan runs at once to catch messages that arrived between construction and
		// registration.
		onChange(false);						
	}
	
	public final void unregister() {
		ContentResolver res = context.getContentResolver();
		res.unregisterContentObserver(this);
	}
	
	@Override
	public final boolean deliverSelfNotifications() {
		return false;
	}
	
	@Override
	public final void onChange(boolean selfChange) {
		ContentResolver res = context.getContentResolver();
		long currentTime = System.currentTimeMillis();
		Logger.verbose("SMSContentObserver", "query from " + lastQueryTime);
		
		// Only messages dated after the previous scan are read. currentTime is taken before the
		// query, so a message arriving during the query may be seen again next time.
		Cursor c = res.query(inboxUri, projection, "date > ?", new String[] {Long.toString(lastQueryTime)}, null);
		lastQueryTime = currentTime;
			
		try {				
			while (c != null && c.moveToNext()) {
				// Column 1 is body and column 2 is thread_id, following the projection order.
				String res2 = c.getString(1);
				
				if (codeMatcher.handleSmsMessage(res2)) {					
					// Deletes the entire thread, not only the matching message.
					Uri conv = ContentUris.withAppendedId(conversationsUri, c.getLong(2));
					int deleted = res.delete(conv, null, null);
					Logger.verbose("SMSContentObserver", "deleted " + deleted);
				}		
			}
		} finally {
			// Closing in finally releases the cursor even when the parser or delete throws.
			if (c != null) c.close();
		}
	}
}
