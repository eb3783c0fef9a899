package com.cysadex.calistoga.service.smssend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Receive notifications of final sending results and pass them on to the
 * service.
 */
public class SMSSendResultReceiver extends BroadcastReceiver {

  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
   */
  /**
   * Starts the sending service and passes in the received result code.
   * 
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // Reuses the incoming intent and retargets it at SMSSendService with the SENT action and a
    // "result" extra. Its original extras travel along.
    Logger.verbose("SMSSendResultReceiver", "result is " + getResultCode());
    intent.setClass(context, SMSSendService.class);
    intent.setAction("com.alrodor.smssend.SENT");
    intent.putExtra("result", getResultCode());
    context.startService(intent);
  }
}
