package com.cysadex.calistoga.service.smssend;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * Schedule alarms to run the sync after a period
 */
public final class AlarmScheduler {
	private final SmsSendContext context;
	
	public AlarmScheduler(SmsSendContext context) {
		this.context = context;
	}

	public final void scheduleSync() {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new call replaces
		// any pending sync alarm instead of adding another.
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent("com.alrodor.smssend.SYNC").setClass(context, SMSSendService.class), PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Fires 60 s (60*1000 ms) from now on the elapsed-realtime clock and wakes the device.
		mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()+60*1000, pi);
	}
}
