/*
 * Narrows CalistogaResponseHandler's success path to the response body. Subclasses implement
 * parseEntity, and parseResponse calls it and then consumes the entity, so subclasses need not
 * release the content themselves.
 */
package com.cysadex.calistoga.service.net;

import com.cysadex.calistoga.service.base.ServiceContext;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONException;

/**
 * Wraps a parser for the entity body of the response.
 */
public abstract class EntityResponseHandler extends CalistogaResponseHandler {
  public EntityResponseHandler(ServiceContext service) {
    super(service);
  }

  /** Children must implement this method to parse the HttpEntity. */
  protected abstract Object parseEntity(HttpEntity entity) throws IOException, JSONException;

  /**
   * Note: see {@link CalistogaResponseHandler} for details of error cases handled before this.
   * This method parses the entity component of the response by delegating to
   * {@link #parseEntity(HttpEntity)}, then consumes the entity content.
   */
  @Override
  protected final Object parseResponse(HttpResponse response) throws IOException, JSONException {
    HttpEntity entity = response.getEntity();
    // parseEntity receives null when the response carries no body, so implementations must handle
    // it.
    Object retval = parseEntity(entity);
    if (entity != null) {
      // Draining any content the parser left unread lets the underlying connection be reused.
      entity.consumeContent();
    }
    return retval;
  }
}
