/*
 * Checked exception outside the IOException hierarchy, carrying only a message.
 */
package com.cysadex.calistoga.service.net;

public final class RequestException extends Exception {
  public RequestException(String string) {
    super(string);
  }
}
