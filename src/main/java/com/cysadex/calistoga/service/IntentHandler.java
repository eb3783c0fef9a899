/*
 * Delivers intents to NetService on the thread of the supplied Looper: each message's obj is cast
 * to Intent and passed to handleNewIntent, one message at a time in queue order.
 */
package com.cysadex.calistoga.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Handles intents for NetService. The intent is present in the message object.
 */
final class IntentHandler extends Handler {
  private NetService service;

  IntentHandler(NetService service, Looper looper) {
    super(looper);
    this.service = service;
  }

  @Override
  public final void handleMessage(Message msg) {
    service.handleNewIntent((Intent) msg.obj);
  }
}
