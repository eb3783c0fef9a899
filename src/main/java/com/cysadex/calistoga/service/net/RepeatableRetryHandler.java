/*
 * Keeps the default retry rules for exception type and retry count, but vetoes any retry when the
 * RequestWrapper taken from the execution context reports the request is not repeatable.
 */
package com.cysadex.calistoga.service.net;

import java.io.IOException;

import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;

/** Use this class to ensure only repeatable requests are attempted more than once. */
public final class RepeatableRetryHandler extends DefaultHttpRequestRetryHandler {

  @Override
  public boolean retryRequest(IOException exception, int failCount, HttpContext context) {
    boolean retry = super.retryRequest(exception, failCount, context);
    if (retry) {
      // Consulted only when the default handler would retry.
      RequestWrapper request = (RequestWrapper) (context.getAttribute(ExecutionContext.HTTP_REQUEST));
      return request.isRepeatable();
    }
    return retry;
  }
}
