package com.cysadex.calistoga.service.smssend;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Wakes the sending service when the phone boots, regains a data connection
 * or comes into service, so that messages still waiting are retried.
 * SmsSendSyncer enables this receiver while messages are pending and disables
 * it when none are left.
 */
public class SMSSendReceiver extends BroadcastReceiver {

  /**
   * Starts the sending service with a sync request.
   *
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.verbose("SMSSendReceiver", "received " + intent.getAction());
    context.startService(new Intent(context, SMSSendService.class)
        .setAction("com.alrodor.smssend.SYNC"));
  }
}
