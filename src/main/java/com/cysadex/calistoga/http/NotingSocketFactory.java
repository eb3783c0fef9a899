/*
 * Socket factory that passes every call to a delegate factory and remembers the socket it last
 * created. createSocket records each new socket, setting its send buffer to 1600 bytes; failing to
 * set the buffer is logged and the socket is still used. connectSocket and isSecure only delegate,
 * so if connecting returns a different socket, getLastSocket still reports the one created here.
 */
package com.cysadex.calistoga.http;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpParams;

public class NotingSocketFactory implements SocketFactory
{
  private final SocketFactory delegate;

  /**
   * Written by trackSocket and read through getLastSocket, possibly from another thread, so it is
   * volatile; it is null until the first socket is tracked.
   */
  private volatile Socket lastSocket;

  public NotingSocketFactory(final SocketFactory delegate)
  {
    this.delegate = delegate;
  }

  public final Socket getLastSocket()
  {
    return lastSocket;
  }

  protected final void trackSocket(final Socket socket)
  {
    Logger.verbose("NDSockFac", "new socket " + socket + "@" + socket.hashCode());
    try
    {
      socket.setSendBufferSize(1600);
    }
    catch (final SocketException e)
    {
      Logger.error("NDSockFac", "Failed to set socket buffer size", e);
    }
    this.lastSocket = socket;
  }

  protected final SocketFactory getDelegate()
  {
    return delegate;
  }

  @Override
  public Socket connectSocket(Socket socket, String host, int port,
      InetAddress localAddress, int localPort, HttpParams params) throws IOException
  {
    Logger.verbose("NDSockFac", "connect socket " + socket.hashCode());
    Logger.verbose("NDSockFac", " to:" + host + " " + port);
    return this.delegate.connectSocket(socket, host, port, localAddress, localPort, params);
  }

  @Override
  public Socket createSocket() throws IOException
  {
    Logger.verbose("NDSockFac", "Creating a plain socket");
    final Socket socket = this.delegate.createSocket();
    trackSocket(socket);
    return socket;
  }

  @Override
  public boolean isSecure(Socket socket) {
    return this.delegate.isSecure(socket);
  }
}
