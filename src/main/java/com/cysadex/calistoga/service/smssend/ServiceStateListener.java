package com.cysadex.calistoga.service.smssend;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.util.Logger;

/**
 * Watch to see whether we are in service.
 * 
 *
 */
public final class ServiceStateListener extends PhoneStateListener {
  private boolean inService;
  private final SmsSendContext service;

  public ServiceStateListener(SmsSendContext service) {
    this.service = service;
    TelephonyManager telephonyManager = (TelephonyManager)
        this.service.getSystemService(Context.TELEPHONY_SERVICE);
    // Registers for service-state callbacks. stopListening must be called to unregister.
    telephonyManager.listen(this, LISTEN_SERVICE_STATE);

    // With a null receiver this returns the last sticky SERVICE_STATE broadcast, which gives a
    // value before the first callback. Without one, inService stays false.
    Intent intent = this.service.registerReceiver(null, 
        new IntentFilter("android.intent.action.SERVICE_STATE"));
    if (intent != null) {
      inService = ServiceState.STATE_IN_SERVICE == intent.getIntExtra("state", ServiceState.STATE_OUT_OF_SERVICE);
    }
  }
  
  public final void stopListening() {
    TelephonyManager telephonyManager = (TelephonyManager)
    service.getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(this, LISTEN_NONE);
  }
  
  /**
   * Synchronized with onServiceStateChanged, so readers see the value last written by the callback
   * thread.
   */
  public final synchronized boolean isInService() {
    return inService;
  }
  
  /* (non-Javadoc)
   * @see android.telephony.PhoneStateListener#onServiceStateChanged(android.telephony.ServiceState)
   */
  /**
   * Store new service state.
   *
   * @param serviceState
   */
  @Override
  public final synchronized void onServiceStateChanged(ServiceState serviceState) {
    Logger.verbose("SMSStateListener", "state now " +
        serviceState.getState());
    inService = ServiceState.STATE_IN_SERVICE == serviceState.getState();
  }
}
