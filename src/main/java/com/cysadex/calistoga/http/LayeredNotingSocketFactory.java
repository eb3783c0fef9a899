/*
 * Socket factory that layers a socket on top of an existing one through its delegate, and records
 * the existing socket passed in rather than the new layered socket.
 */
package com.cysadex.calistoga.http;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.conn.scheme.LayeredSocketFactory;

public final class LayeredNotingSocketFactory extends NotingSocketFactory implements
    LayeredSocketFactory
{
  private final static String TAG = "LayeredNotingDelegatedSocketFactory";

  public LayeredNotingSocketFactory(LayeredSocketFactory factory)
  {
    super(factory);
  }

  @Override
  public final Socket createSocket(Socket socket, String host, int port, boolean autoClose)
      throws IOException
  {
    Logger.verbose(TAG, "Creating a layered socket from socket: " + socket);
    // The constructor only accepts a LayeredSocketFactory, so this cast holds for the delegate.
    final LayeredSocketFactory scf = (LayeredSocketFactory) getDelegate();
    Socket lsocket = scf.createSocket(socket, host, port, autoClose);
    trackSocket(socket);
    return lsocket;
  }

}
