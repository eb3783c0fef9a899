package com.cysadex.calistoga.service.smssend;

import android.app.IntentService;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

/**
 * Service responsible for uploading media to be sent over SMS to the server
 * and sending the SMS when this is complete.
 * 
 */
public class SMSSendService extends IntentService {
  /**
   * IntentService handles intents one at a time on a worker thread, so the syncer calls are
   * serialised.
   */
  private SmsSendContext context;
  private SmsSendSyncer syncer;
  
  public SMSSendService() {
    super("SMSSendService");
  }
  
  /* (non-Javadoc)
   * @see android.app.Service#onCreate()
   */
  /**
   * Initialise and store a connection to the sync modifier.
   */
  @Override
  public void onCreate() {
    super.onCreate();
    
    context = new SmsSendContext(this);
    // The syncer is reset in onDestroy, so it lives exactly as long as this service instance.
    syncer = context.getSyncRunner();
  }
  
  /* (non-Javadoc)
   * @see android.app.Service#onDestroy()
   */
  /**
   * Tear down the sync modifier.
   */
  @Override
  public void onDestroy() {
    syncer.reset();
    super.onDestroy();
  }
  
  /* (non-Javadoc)
   * @see android.app.IntentService#onHandleIntent(android.content.Intent)
   */
  /**
   * Passes on the intent to the sync modifier, identifying the intent instance
   * from the intent's action.
   *
   * @param intent
   */
  @Override
  protected void onHandleIntent(Intent intent) {
    Logger.verbose("SMSSendService", "onHandleIntent " + intent);
    
    // Actions other than the four below are ignored. SENT comes from SMSSendResultReceiver and
    // SYNC from AlarmScheduler.
    String action = intent.getAction();
    if ("com.alrodor.smssend.SENT".equals(action)) {
      syncer.handleSendResult(intent.getExtras());
    } else if ("com.alrodor.smssend.SYNC".equals(action)) {
      syncer.runSync();
    } else if ("com.alrodor.SEND_SMS".equals(action)) {
      syncer.queueMessage(intent);
    } else if ("com.alrodor.smssend.DELETE".equals(action)) {
      syncer.deleteAll();
    }
  }
}
