/*
 * NetworkException for status 410; the response handler supplies a localized call-gone message.
 */
package com.cysadex.calistoga.service.net;

/** Thrown for a 410 error code. */
public final class GoneException extends NetworkException {
  public GoneException() {
  }

  public GoneException(String message) {
    super(message);
  }
}
