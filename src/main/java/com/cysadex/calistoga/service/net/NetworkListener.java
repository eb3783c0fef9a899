package com.cysadex.calistoga.service.net;

/**
 * Interface for determining what to do when the network changes
 */
public interface NetworkListener {
  /** Called when the network changes or goes down. */
  public void onNetworkChanged();
}
