package com.cysadex.calistoga.service.net;

import android.content.Context;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/** Provides HTTP clients for fetching images and pages outside the call session's own layers. */
public final class CouponStore {
  private final Context context;

  public CouponStore(Context context) {
    this.context = context;
  }

  /**
   * Builds a new client for http and https (https through the SocketFactoryProvider).
   *
   * @param socketTimeoutMillis how long a read may wait for data
   * @return the client
   */
  public HttpClient getHttpClient(int socketTimeoutMillis) {
    HttpParams params = new BasicHttpParams();
    HttpConnectionParams.setSoTimeout(params, socketTimeoutMillis);
    SchemeRegistry registry = new SchemeRegistry();
    registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
    registry.register(new Scheme("https", new SocketFactoryProvider(context).createSocketFactory(), 443));
    return new CalistogaHttpClient(new ThreadSafeClientConnManager(params, registry), params);
  }
}
