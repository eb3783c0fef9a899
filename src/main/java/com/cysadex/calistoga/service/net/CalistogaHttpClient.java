/*
 * DefaultHttpClient variant whose factory hooks install two custom policies:
 * RepeatableRetryHandler, which retries only repeatable requests, and ReuseStrategy, which decides
 * whether a connection is kept for reuse. DefaultHttpClient calls these hooks itself while
 * building its components, so nothing here is called directly.
 */
package com.cysadex.calistoga.service.net;

import com.cysadex.calistoga.http.ReuseStrategy;

import org.apache.http.ConnectionReuseStrategy;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/** Sub-class of DefaultHttpClient that sets up the correct retry type. */
public final class CalistogaHttpClient extends DefaultHttpClient {
  public CalistogaHttpClient(ClientConnectionManager conman, HttpParams params) {
    super(conman, params);
  }

  /** Retry requests if they can be safely repeated. */
  protected HttpRequestRetryHandler createHttpRequestRetryHandler() {
    return new RepeatableRetryHandler();
  }

  /** Uses the custom connection reuse strategy. */
  @Override
  protected ConnectionReuseStrategy createConnectionReuseStrategy() {
    return new ReuseStrategy();
  }
}
