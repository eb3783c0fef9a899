/*
 * File handler that can also process an already parsed JSON message.
 */
package com.cysadex.calistoga.handler;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonHandler extends FileHandler {
  void handleJson(JSONObject json) throws JSONException;
}
