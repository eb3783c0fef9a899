package com.cysadex.calistoga.http;

import org.apache.http.impl.DefaultConnectionReuseStrategy;

/**
 * Connection reuse strategy of the application's HTTP client: keep-alive as the HTTP headers say.
 */
public final class ReuseStrategy extends DefaultConnectionReuseStrategy {
}
