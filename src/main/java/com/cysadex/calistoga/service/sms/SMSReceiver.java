package com.cysadex.calistoga.service.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.cysadex.calistoga.service.registration.SmsNonceParser;
import com.cysadex.calistoga.util.Logger;

/**
 * Receive broadcast intents for registration SMS messages, prevent them 
 * appearing in the inbox by cancelling the broadcast.
 */
public class SMSReceiver extends BroadcastReceiver {

  /* (non-Javadoc)
   * @see android.content.BroadcastReceiver#onReceive(android.content.Context,
   * android.content.Intent)
   */
  /**
   * Receives the Intent when SMS have been received and determines if they 
   * should be blocked from appearing in the messages inbox, and if so blocks 
   * them.
   *
   * @param context
   * @param intent
   */
  @Override
  public void onReceive(Context context, Intent intent) {
    // Any failure is logged and swallowed, so an unexpected intent never crashes the receiver.
    try {
      SmsNonceParser parser = new SmsNonceParser(context);
      Bundle extras = intent.getExtras();
      // A missing extras bundle or "pdus" array ends in the catch below.
      Object[] pdus = (Object[]) extras.get("pdus");
      for (Object pdu : pdus) {
        // Create an SmsMessage object
        SmsMessage sms = SmsMessage.createFromPdu((byte[]) pdu);
        Logger.info("SMSReceiver", "message from " + sms.getOriginatingAddress());
        // Matched messages are kept from lower-priority receivers such as the inbox. This takes
        // effect only when the broadcast is ordered.
        if (parser.handleSmsMessage(sms.getMessageBody())) {
          abortBroadcast();
        }
      }
    } catch(Exception e) {
      Logger.error("SMSReceiver", "Exception handling SMS receive", e);
    }
  }
}
