package com.cysadex.calistoga.service.smssend;

import android.content.ContentValues;
import android.net.Uri;

public final class SentSmsRecorder {

	private SmsSendContext ctx;
	private static final Uri sentUri = Uri.parse("content://sms/sent");

	public SentSmsRecorder(SmsSendContext service) {
		this.ctx = service;
	}

	/**
	 * Inserts a row into the system sent box whose body is the correlator argument.
	 */
	public final void recordSent(String recipient, String correlator) {  
		ContentValues values = new ContentValues();  

		values.put("address", recipient);  
		values.put("body", correlator);  

		ctx.getContentResolver().insert(sentUri, values);
	}
}
