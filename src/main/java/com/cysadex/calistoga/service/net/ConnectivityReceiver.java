/*
 * Keeps NetworkTracker's shared connection state current from connectivity broadcasts. It logs the
 * broadcast's own networkInfo but judges from the currently active network via updateState. Under
 * the tracker's lock, a usable network records its type, marks the tracker connected and wakes
 * threads in waitForNetwork, firing the listener first if the type changed. Losing the network
 * fires the listener only when the tracker was previously connected.
 */
package com.cysadex.calistoga.service.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.util.Logger;

/**
 * Receives connectivity change broadcasts for the {@link NetworkTracker}.
 */
final class ConnectivityReceiver extends BroadcastReceiver {

  private NetworkTracker tracker;

  ConnectivityReceiver(NetworkTracker tracker) {
    this.tracker = tracker;
  }

  /** Responds to broadcasts informing us of a change in network state. */
  @Override
  public void onReceive(Context context, Intent intent) {
    Logger.verbose("NetworkTracker", "onReceive " + intent);
    NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra("networkInfo");
    Logger.verbose("NetworkTracker", "Network state: " + networkInfo);
    // Use the currently active network rather than the broadcast's.
    NetworkInfo info = tracker.getActiveNetworkInfo();
    synchronized (tracker.lock) {
      if (tracker.updateState(info)) {
        // info is non-null here because updateState returns false for null.
        int type = info.getType();
        if (type != tracker.activeType) {
          if (tracker.listener != null) {
            tracker.listener.onNetworkChanged();
          }
        }
        Logger.verbose("NetworkTracker", "notify");
        tracker.activeType = type;
        tracker.connected = true;
        tracker.lock.notifyAll();
      } else {
        if (tracker.connected && tracker.listener != null) {
          tracker.listener.onNetworkChanged();
        }
        tracker.connected = false;
      }
      // Logged on every broadcast; without an active network it reports "none" and -1.
      Analytics.logEvent("Network change", "connected", tracker.connected, "type",
          info == null ? "none" : info.getTypeName(), "raw type",
          info == null ? -1 : info.getType());
    }
  }
}
