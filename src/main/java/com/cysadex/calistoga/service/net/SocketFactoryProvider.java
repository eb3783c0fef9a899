/*
 * Builds the HTTPS socket factory. It takes SSLSocketFactory.getSocketFactory() and replaces that
 * factory's hostname verifier with ALLOW_ALL_HOSTNAME_VERIFIER only when the "verify hostnames"
 * shared preference is false, logging an error in that case. The result is wrapped in
 * LayeredNotingSocketFactory.
 */
package com.cysadex.calistoga.service.net;

import android.content.Context;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.http.LayeredNotingSocketFactory;
import com.cysadex.calistoga.util.Logger;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.ssl.SSLSocketFactory;

/** This class creates implementations of LayeredSocketFactories. */
public final class SocketFactoryProvider {
  private Context context;

  public SocketFactoryProvider(Context context) {
    this.context = context;
  }

  /**
   * <p>
   * Creates an Android SocketFactory which possibly provides hostname verification, depending on
   * the preferences.
   *
   * @return Android LayeredSocketFactory.
   */
  public LayeredSocketFactory createSocketFactory() {
    // Check the hidden setting which can turn off hostname verification.
    SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
    // The preference defaults to true, so without a stored value the factory keeps its default
    // verifier.
    if (PreferenceManager.getDefaultSharedPreferences(context).
        getBoolean("verify hostnames", true)) {
      // It's safe to verify servers.
    } else {
      // Should never be put into production software.
      Logger.error("SSLSocketFactoryFactory",
          "!!! Disabling HTTPS hostname verification, " +
          "should never be enabled in production !!!");
      factory.setHostnameVerifier(SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
    }
    return new LayeredNotingSocketFactory(factory);
  }
}
