package com.cysadex.calistoga.http;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * A UTF-8 string entity whose Content-Type is set to "application/json" at construction time.
 */
public final class JsonStringEntity extends StringEntity
{
  public JsonStringEntity(String stringEntity) throws UnsupportedEncodingException
  {
    // Encodes the text as UTF-8.
    super(stringEntity, "UTF-8");
    // Called after super, so it replaces the text content type set by StringEntity. The resulting
    // type has no charset parameter.
    setContentType("application/json");
  }

  public JsonStringEntity(final JSONObject jsonObject) throws UnsupportedEncodingException
  {
    // The body is jsonObject.toString().
    this(jsonObject.toString());
  }
}
