/*
 * FlaggedHandlerInfo for the request_auth message type, built with no message, no flags and launch
 * mode 0.
 */
package com.cysadex.calistoga.handler;

import com.cysadex.calistoga.service.ServiceContext;

public final class RequestAuthHandler extends FlaggedHandlerInfo {
  public RequestAuthHandler(ServiceContext service, String type, String packageName,
      String name) {
    super(service, type, packageName, name, null, 0, 0);
  }
}
