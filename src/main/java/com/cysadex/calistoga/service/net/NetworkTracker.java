/*
 * Tracks whether a usable data network is up, whether it is a slow cellular link and whether it is
 * Wi-Fi. It also classifies the phone type once at construction and reads per-interface receive
 * counters. start() registers a ConnectivityReceiver and seeds the state from the active network.
 * From then on the receiver calls updateState and writes connected and activeType and notifies the
 * listener, all under lock, then calls notifyAll so threads in waitForNetwork wake. stop()
 * unregisters the receiver, and the package-private fields are what the receiver shares.
 */
package com.cysadex.calistoga.service.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class NetworkTracker {
  private final Context context;
  private final ConnectivityManager connectivity;
  private final TelephonyManager telephony;
  private final int phoneType;
  NetworkListener listener;
  private BroadcastReceiver receiver;
  /**
   * Monitor shared with ConnectivityReceiver: waitForNetwork waits on it, and the receiver
   * notifies it after marking the tracker connected.
   */
  final Object lock = new Object();
  boolean connected;
  /**
   * Type of the last usable network; the receiver compares against it to fire the listener on a
   * switch such as mobile to Wi-Fi.
   */
  int activeType;
  private boolean slowNetwork;

  /**
   * Tried in order by getRxBytes; the first interface with a readable counter supplies the value.
   */
  private static String[] CELL_INTERFACES = new String[] { "pdp0", "ppp0", "rmnet0" };
  private static String[] WIFI_INTERFACES = new String[] { "eth0", "tiwlan0", "wlan0", "athwlan0",
      "eth1" };
  private boolean usingWifi = false;

  public NetworkTracker(Context context) {
    this.context = context;
    connectivity = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    telephony = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
    phoneType = detectNetworkType();
  }

  /**
   * Returns the file's first line parsed as a long; a missing file, an empty file or non-numeric
   * text is logged and yields -1, which getRxBytes takes as "try the next interface".
   */
  private static long readCounter(String fileName) {
    long retval = -1;
    RandomAccessFile file = null;
    try {
      file = new RandomAccessFile(new File(fileName), "r");
      retval = Long.valueOf(file.readLine());
    } catch (Exception e) {
      Logger.verbose("NetworkTracker", "exception " + e);
    } finally {
      try {
        if (file != null) {
          file.close();
        }
      } catch (IOException e) {
      }
    }

    return retval;
  }

  // Updates the network flags from the given info.
  // @return true if the network is usable
  boolean updateState(NetworkInfo networkInfo) {
    Logger.verbose("NetworkTracker", "Network info " + networkInfo);
    // Examples: mobile HSDPA returns true with slowNetwork set; mobile EDGE during a call returns
    // false; Wi-Fi or WiMAX returns true with usingWifi set; any other connected type, or null or
    // disconnected info, returns false and leaves usingWifi unchanged.
    boolean retval = false;
    // Reset on every call so a previous 3G state never survives a move to another network.
    slowNetwork = false;
    if (networkInfo != null && networkInfo.isConnected()) {
      Logger.verbose("NetworkTracker",
          "Network " + networkInfo.getTypeName() + " " + networkInfo.getSubtypeName());
      Logger.verbose("NetworkTracker",
          "Network " + networkInfo.getType() + " " + networkInfo.getSubtype());
      int type = networkInfo.getType();
      if (type == ConnectivityManager.TYPE_MOBILE) {
        int subtype = networkInfo.getSubtype();
        switch (subtype) {
          case TelephonyManager.NETWORK_TYPE_GPRS:
          case TelephonyManager.NETWORK_TYPE_EDGE:
          case TelephonyManager.NETWORK_TYPE_CDMA:
          case TelephonyManager.NETWORK_TYPE_EVDO_0:
          case TelephonyManager.NETWORK_TYPE_EVDO_A:
          case TelephonyManager.NETWORK_TYPE_1xRTT:
          case TelephonyManager.NETWORK_TYPE_EVDO_B:
            // only usable when there is no cellular call
            if (isInCall()) {
              // Leaves retval false, so the receiver marks the tracker disconnected and fires the
              // listener if it was connected.
              usingWifi = false;
              break;
            }
            usingWifi = false;
            retval = true;
            break;
          case TelephonyManager.NETWORK_TYPE_UMTS:
          case TelephonyManager.NETWORK_TYPE_HSDPA:
          case TelephonyManager.NETWORK_TYPE_HSUPA:
          case TelephonyManager.NETWORK_TYPE_HSPA:
          case TelephonyManager.NETWORK_TYPE_EHRPD:
            // 3G
            slowNetwork = true;
            usingWifi = false;
            retval = true;
            break;
          default:
            // Unlisted mobile subtypes, LTE among them, count as usable and not slow.
            usingWifi = false;
            retval = true;
            break;
        }
      } else if (type == ConnectivityManager.TYPE_WIFI
          || type == ConnectivityManager.TYPE_WIMAX) {
        usingWifi = true;
        retval = true;
      }
    }
    return retval;
  }

  // Returns 0 for not a phone, 1 for GSM, 2 for CDMA, 3 for CDMA with WiMAX, 4 for CDMA with LTE.
  private int detectNetworkType() {
    int devicePhoneType = ((TelephonyManager)
        context.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
    Logger.info("NetworkTracker", "Phone type " + devicePhoneType);
    if (devicePhoneType == TelephonyManager.PHONE_TYPE_NONE) {
      return 0;
    } else if (devicePhoneType == TelephonyManager.PHONE_TYPE_GSM) {
      return 1;
    }
    // Reached only for phone types other than none and GSM. The first entry that is WiMAX (3) or
    // mobile LTE (4) decides, so list order matters when both exist; with neither, the result is
    // 2.
    NetworkInfo[] allNetworks = connectivity.getAllNetworkInfo();
    for (NetworkInfo networkInfo : allNetworks) {
      Logger.info("NetworkTracker", "Type: " + networkInfo.getTypeName());
      Logger.info("NetworkTracker", "SubType: " + networkInfo.getSubtypeName());
      Logger.info("NetworkTracker", "Type: " + networkInfo.getType());
      Logger.info("NetworkTracker", "SubType: " + networkInfo.getSubtype());
      int networkType = networkInfo.getType();
      int subType = networkInfo.getSubtype();
      if (networkType == ConnectivityManager.TYPE_WIMAX) {
        return 3;
      } else if (networkType == ConnectivityManager.TYPE_MOBILE &&
          subType == TelephonyManager.NETWORK_TYPE_LTE) {
        return 4;
      }
    }
    return 2;
  }

  public void start() {
    /* register for connectivity changes and read the current network state */
    NetworkInfo networkInfo;
    Logger.info("NetworkTracker", "onCreate");
    receiver = new ConnectivityReceiver(this);
    context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    networkInfo = connectivity.getActiveNetworkInfo();
    connected = updateState(networkInfo);
    // activeType is set only when connected; otherwise it keeps its previous value, which is 0 on
    // the first start.
    if (connected) {
      activeType = networkInfo.getType();
    }
  }

  public void setListener(NetworkListener listener) {
    this.listener = listener;
  }

  public void stop() {
    Logger.info("NetworkTracker", "onDestroy");
    // Nulling receiver makes a repeated stop, or a stop before start, do nothing.
    if (receiver != null) {
      context.unregisterReceiver(receiver);
      receiver = null;
    }
  }

  protected NetworkInfo getActiveNetworkInfo() {
    return connectivity.getActiveNetworkInfo();
  }

  public boolean isInCall() {
    return telephony.getCallState() != TelephonyManager.CALL_STATE_IDLE;
  }

  public boolean isConnected() {
    return connected;
  }

  public int getPhoneType() {
    return phoneType;
  }

  public String getPhoneTypeName() {
    String typeStr;
    // A value outside 0 to 4 would appear as, for example, "Unknown 7".
    switch (phoneType) {
      case 0:
        typeStr = "NOT_PHONE";
        break;
      case 1:
        typeStr = "GSM";
        break;
      case 2:
        typeStr = "CDMA";
        break;
      case 3:
        typeStr = "CDMA_WIMAX";
        break;
      case 4:
        typeStr = "CDMA_LTE";
        break;
      default:
        typeStr = "Unknown " + phoneType;
        break;
    }

    return typeStr;
  }

  /** Wait for the network to be ready. */
  public void waitForNetwork() {
    // The loop rechecks connected after every wake. An interrupt ends the wait and the method
    // returns normally, possibly still disconnected, so callers cannot assume a network
    // afterwards.
    synchronized (lock) {
      try {
        while (!connected) {
          lock.wait();
        }
        Logger.verbose("NetworkTracker", "network wait done");
      } catch (InterruptedException e) {
        Logger.verbose("NetworkTracker", "network wait interrupted");
      }
    }
  }

  /** Returns whether the connection is a slow cellular data connection */
  public boolean isSlowNetwork() {
    synchronized (lock) {
      return slowNetwork;
    }
  }

  /** Returns the number of bytes received across the currently active interface */
  public long getRxBytes() {
    String[] interfaces;
    // Example: on Wi-Fi with no eth0 or tiwlan0 counter but wlan0 reading 5000, the result is
    // 5000. It is -1 when disconnected or when no listed interface has a counter.
    long retval = -1;
    if (connected) {
      if (usingWifi) {
        interfaces = WIFI_INTERFACES;
      } else {
        interfaces = CELL_INTERFACES;
      }
      for (String intf : interfaces) {
        retval = readCounter("/sys/class/net/" + intf + "/statistics/rx_bytes");
        if (retval != -1) {
          break;
        }
      }
    }
    return retval;
  }
}
