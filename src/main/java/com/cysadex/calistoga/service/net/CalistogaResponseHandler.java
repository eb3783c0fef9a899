/*
 * First stage of turning an HTTP response into a result. handleResponse sends 200 and 201 to a
 * subclass's parseResponse and maps other listed codes to specific IOException subtypes, so a
 * caller executing a request with this handler gets either a parsed object or an exception. Status
 * 499 also notifies the service's session handler before throwing. Any unlisted code has its body
 * logged and becomes an HttpResponseException.
 */
package com.cysadex.calistoga.service.net;

import com.cysadex.calistoga.service.base.ServiceContext;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the response we get from the server, delegating actual parsing to the
 * subclasses. This is the first parsing stage, performing the following translations:
 *
 * 200/201 Delegates to the child class to handle the response.
 *
 * 204 Throws {@link NoContentException}.
 *
 * 403 Throws {@link ForbiddenException}. 404 Throws {@link NotFoundException}. 498 Throws
 * {@link SessionExpiredException}. 499 Throws {@link UpgradeRequiredException}. 410 Throws
 * {@link GoneException} with an error about a call being gone.
 *
 * Cases not handled by the above log the response body at verbose and throw an
 * HttpResponseException with the relevant status line.
 */
public abstract class CalistogaResponseHandler implements ResponseHandler {
  /**
   * Supplies localized messages and the session handler used on status 499.
   */
  private final ServiceContext service;

  public CalistogaResponseHandler(ServiceContext service) {
    this.service = service;
  }

  /** Children must implement this method to parse the HttpResponse. */
  protected abstract Object parseResponse(HttpResponse response) throws IOException, JSONException;

  @Override
  public final Object handleResponse(HttpResponse response) throws IOException {
    StatusLine statusLine = response.getStatusLine();
    int statusCode = statusLine.getStatusCode();
    Logger.debug("ResponseResponseHandler", "status code " + statusCode);
    switch (statusCode) {
      case HttpStatus.SC_OK:
      case HttpStatus.SC_CREATED:
        // Wrapping keeps IOException as the only checked exception callers see; the JSON error
        // stays reachable through getCause.
        try {
          return parseResponse(response);
        } catch (JSONException e) {
          IOException ie = new IOException("Failed to understand response from server");
          ie.initCause(e);
          throw ie;
        }
      case HttpStatus.SC_NO_CONTENT:
        throw new NoContentException();
      case HttpStatus.SC_FORBIDDEN:
        throw new ForbiddenException();
      case HttpStatus.SC_NOT_FOUND:
        throw new NotFoundException();
      case HttpStatus.SC_GONE:
        // Map this status code to the call-gone error message
        throw new GoneException(service.getString(R.string.error_call_gone));
      case 498:
        throw new SessionExpiredException();
      case 499:
        String content;
        // The body is offered as JSON to the session handler; a null entity, an unreadable body or
        // malformed JSON all land in the catch, which calls the other handleSessionExpired
        // overload with null instead.
        try {
          content = EntityUtils.toString(response.getEntity());
          JSONObject json = new JSONObject(content);
          service.getSessionHandler().handleSessionExpired(json, true);
        } catch (Exception e) {
          service.getSessionHandler().handleSessionExpired(true, null);
        }
        // Thrown after either branch, so 499 always ends in UpgradeRequiredException whatever the
        // session handler did.
        throw new UpgradeRequiredException(service);
      default:
        HttpEntity entity = response.getEntity();
        // Reading the body here consumes it before the exception leaves; a response without a body
        // is simply not logged.
        if (entity != null) {
          Logger.verbose("ResponseResponseHandler", EntityUtils.toString(entity));
        }
        throw new HttpResponseException(statusCode, statusLine.getReasonPhrase());
    }
  }
}
