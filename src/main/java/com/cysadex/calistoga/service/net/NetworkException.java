/*
 * Common IOException base for the status-specific exceptions, with or without a message.
 */
package com.cysadex.calistoga.service.net;

import java.io.IOException;

/**
 * Base class for exceptions raised as a result of an HTTP service
 * response.
 */
public abstract class NetworkException extends IOException {
  public NetworkException() {
  }

  public NetworkException(String message) {
    super(message);
  }
}
