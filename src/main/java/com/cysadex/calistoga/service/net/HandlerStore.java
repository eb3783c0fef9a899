/*
 * Routes response bodies to FileHandler instances chosen by mime type, falling back from the exact
 * type to its major type and then to a default handler. Handlers are registered with addHandler
 * and setDefaultHandler before use. handleEntity and handleJson look up a handler and run it while
 * holding a wake lock that turns the screen on, so the device is awake for the handler's work.
 */
package com.cysadex.calistoga.service.net;

import android.content.Context;
import android.os.PowerManager;

import com.cysadex.calistoga.handler.FileHandler;
import com.cysadex.calistoga.handler.JsonHandler;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Distributes response bodies to suitable response handlers.
 */
public final class HandlerStore {
  /**
   * Keyed by each handler's getMimeType string, which may be a full type such as "image/png" or a
   * bare major type such as "image"; the map is raw, so values are cast on lookup.
   */
  private final HashMap handlers = new HashMap();
  private FileHandler defaultHandler;
  private final PowerManager.WakeLock wakeLock;

  /** Creates a wake lock that turns on the screen while the handlers run. */
  public HandlerStore(Context context) {
    Logger.verbose("HandlerStore", "created " + this);
    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
        | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "HandlerStore");

  }

  /** Gets the correct handler for the specified mime type. */
  public FileHandler getHandler(String mimeType) {
    // Example: for "image/png" with only an "image" handler, the exact lookup misses and the
    // major-type lookup finds it. "application/json; charset=utf-8" misses exactly and falls to
    // "application" or the default. Returns null when neither matches and no default is set.
    FileHandler handler = (FileHandler) handlers.get(mimeType);
    if (handler == null) {
      Logger.warning("HandlerStore", "No handler for mime type " + mimeType);
      Logger.verbose("HandlerStore", " " + this);
      // mimeType must contain "/": otherwise indexOf returns -1 and substring throws, and a null
      // type also throws here.
      mimeType = mimeType.substring(0, mimeType.indexOf('/'));
      handler = (FileHandler) handlers.get(mimeType);
      if (handler == null) {
        Logger.warning("HandlerStore", "No handler for mime type " + mimeType);
        handler = defaultHandler;
      }
    }
    return handler;
  }

  /**
   * Adds a handler to the handler store.
   * 
   * @param handler to add
   */
  public void addHandler(FileHandler handler) {
    Logger.verbose("HandlerStore", "Add handler for " + handler.getMimeType());
    Logger.verbose("HandlerStore", " " + this);
    // A later handler with the same mime type replaces the earlier one.
    handlers.put(handler.getMimeType(), handler);
  }

  /**
   * Delegates handling of this file to the correct {@link FileHandler}.
   * 
   * @param entity HttpEntity containing the file to handle
   * @param id ID of the file to handle
   */
  public void handleEntity(HttpEntity entity, int id) throws IOException, JSONException {
    // The entity must declare a Content-Type header; its full value, parameters included, is the
    // lookup key.
    String mimeType = entity.getContentType().getValue();
    FileHandler handler = getHandler(mimeType);
    if (handler != null) {
      try {
        wakeLock.acquire();
        handler.handleResponse(entity, id);
      } finally {
        // Releasing in finally pairs every acquire with a release, so an exception from the
        // handler does not leave the screen held on.
        wakeLock.release();
      }
    } else {
      Logger.warning("HandlerStore", "No handler found: mimeType=" + mimeType);
    }
  }

  /**
   * Passes the JSON to the handler for application/json if that handler implements
   * {@link JsonHandler}.
   * 
   * @param json JSONObject to handle
   */
  public void handleJson(JSONObject json) throws JSONException {
    FileHandler jsonHandler = getHandler("application/json");
    if (jsonHandler != null && jsonHandler instanceof JsonHandler) {
      try {
        wakeLock.acquire();
        ((JsonHandler) jsonHandler).handleJson(json);
      } finally {
        wakeLock.release();
      }
    } else {
      Logger.warning("HandlerStore", "No JSON file handler found");
    }
  }

  /** Sets the fileHandler to use when there is no type-specific handler. */
  public void setDefaultHandler(FileHandler handler) {
    defaultHandler = handler;
  }
}
