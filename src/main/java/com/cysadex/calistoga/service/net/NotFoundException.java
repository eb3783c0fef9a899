/*
 * NetworkException for status 404, always with a fixed English message.
 */
package com.cysadex.calistoga.service.net;

/** Thrown for a 404 error code. */
public final class NotFoundException extends NetworkException {
  public NotFoundException() {
    super("The server responded with 404 Not Found");
  }
}
