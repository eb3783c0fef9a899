/*
 * Sends a one-byte UDP datagram each second for about a minute after network activity, but only
 * while NetworkTracker reports a connected slow network. start() is called on each transmission
 * and schedules run() on the Handler from setHandler, which must be set first. run() sends a
 * datagram and then reposts itself while pings remain. stop() cancels pending runs and closes the
 * socket.
 */
package com.cysadex.calistoga.service.net;

import android.os.Handler;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * The KeepAlivePinger sends a UDP packet every second while connected to a slow
 * cellular network, to keep the port open.
 */
public final class KeepAlivePinger implements Runnable {
  private static final byte[] PAYLOAD = { 1 };
  /**
   * The packet has no address; the socket's connected host and port supply the destination. It is
   * shared by all instances.
   */
  private static final DatagramPacket packet = new DatagramPacket(PAYLOAD, PAYLOAD.length);

  private final ServiceContext service;
  private final NetworkTracker tracker;
  /**
   * Pings still to send after the current run; 0 means no run is scheduled, which start() relies
   * on to avoid posting twice.
   */
  private int remaining = 0;
  private DatagramSocket socket;
  private Handler handler;

  /**
   * Create a new KeepAlivePinger with the (java.net) socket already connected
   * to port 1337 of the host in the setting "keepalive host" (default 169.254.1.1).
   * 
   * @param service Base service
   */
  public KeepAlivePinger(ServiceContext service) {
    this.service = service;
    tracker = service.getNetworkTracker();
    connect();
  }

  /** Creates the {@link DatagramSocket} and connects it. */
  private void connect() {
    try {
      socket = new DatagramSocket();
      // The host is read from the "keepalive host" preference each time a socket is opened; the
      // port is fixed at 1337.
      socket.connect(InetAddress.getByName(PreferenceManager.getDefaultSharedPreferences(service)
          .getString("keepalive host", "169.254.1.1")), 1337);
    } catch (IOException e) {
      Logger.error("FruitlessPinger", "Initialisation error", e);
    }
  }

  /**
   * Call this method whenever data is transmitted over the network. If the
   * network is a slow one, it schedules the pinger to run for the next minute.
   */
  public synchronized void start() {
    if (tracker.isConnected() && tracker.isSlowNetwork()) {
      // Example: a start at t=0 posts run for t=1s and sets the count to 60; further starts before
      // the chain ends only reset it to 60, extending the chain.
      if (remaining == 0) {
        handler.postDelayed(this, 1000); // first ping in a second
      }
      remaining = 60; // number of pings left
    }
  }

  /** Sets the handler used to schedule the run method. */
  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /** Call this method to stop the pinger. */
  public synchronized void stop() {
    if (handler != null) {
      handler.removeCallbacks(this);
    }
    remaining = 0;
    if (socket != null) {
      socket.close();
    }
  }

  /** Sends a packet and reschedules itself every second while pings remain. */
  @Override
  public void run() {
    try {
      socket.send(packet);
    } catch (IOException e) {
      Logger.warning("FruitlessPinger", "IOException", e);
      // A failed send reopens the socket, which also covers a run that comes after stop() closed
      // it.
      socket.close();
      connect();
    }
    synchronized (this) {
      if (!tracker.isConnected() || !tracker.isSlowNetwork()) {
        remaining = 0; // we've now disconnected - stop
      } else if (remaining > 0) {
        // Runs at remaining 60 through 1 each repost, and the run at 0 sends without reposting,
        // giving 61 packets per fresh start.
        remaining--;
        handler.postDelayed(this, 1000);
      }
    }
  }
}
