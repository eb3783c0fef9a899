package com.cysadex.calistoga.frontend.activate;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.util.Logger;

/**
 * Class that listens for the phone service to change state.
 */
public final class ServiceStateListener extends PhoneStateListener {
  /**
   * Context used to create the listener.
   */
  private final Context context;

  /**
   * Variable storing if the phone has service or not.
   */
  private boolean serviceAvailable;

  /**
   * Constructor for the phone state listener.
   *
   * @param c
   *          Context used to create the listener - used to start the listener.
   */
  public ServiceStateListener(final Context c) {
    this.context = c;
  }

  /**
   * False until the first service-state callback. It updates only between startListening and
   * stopListening.
   */
  public final boolean isInService() {
    return serviceAvailable;
  }

  /**
   * Starts listening for phone service state changes.
   */
  public final void startListening() {
    final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    telephony.listen(this, LISTEN_SERVICE_STATE);
  }

  /**
   * Stops listening for phone service state changes.
   */
  public final void stopListening() {
    final TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    // Unregisters this listener. isInService keeps the last value it saw.
    telephony.listen(this, LISTEN_NONE);
  }

  @Override
  public final void onServiceStateChanged(final ServiceState state) {
    Logger.verbose("ActivatePhoneStateListener",
      "Service state changed " + state.getState());
    // Set the serviceAvailable variable to true if the current service state is in service.
    serviceAvailable = (state.getState() == ServiceState.STATE_IN_SERVICE);
  }
}
