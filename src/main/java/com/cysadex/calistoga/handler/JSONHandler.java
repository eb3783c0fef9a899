/*
 * Converts JSON messages from HTTP responses into Android intents and dispatches them.
 * handleResponse reads the entity as UTF-8 text, parses it and passes the object to handleJson.
 * handleJson builds a message intent from the "type" field and copies simple fields onto it as
 * extras. It then either launches the registered handler's component, possibly behind an
 * authorisation dialog or through a reusable pending intent, or broadcasts the intent.
 */
package com.cysadex.calistoga.handler;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.frontend.dialog.JSONAuthDialog;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.service.ServiceState2;
import com.cysadex.calistoga.util.ContactUtils;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;

import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class JSONHandler implements JsonHandler {
  private final ServiceContext service;
  private final HandlerManager handlerManager;
  private final ServiceState2 intentNotifier;

  public JSONHandler(ServiceContext service) {
    this.service = service;
    this.handlerManager = service.getHandlerHub();
    this.intentNotifier = ServiceState2.getInstance();
  }

  @Override
  public String getMimeType() {
    return "application/json";
  }

  @Override
  public void viewFile(Uri uri, final String mimeType) {
    Logger.warning("JSONHandler", "viewFile should not be called in this case!");
    // ignore, should not happen
  }

  @Override
  public void handleResponse(final HttpEntity response, int status) {
    // Any failure here, whether reading, parsing or dispatching, reaches the caller through
    // sneakyThrow, so checked exceptions such as JSONException escape undeclared and unwrapped.
    try {
      final String body = EntityUtils
      .toString(response, "UTF-8");
      Logger.info("JSONHandler", body);
      final JSONObject json = new JSONObject(body);
      handleJson(json);
    } catch (Throwable t) {
      // rethrow checked exceptions unchanged without declaring them
      throw JSONHandler.<RuntimeException>sneakyThrow(t);
    }

  }

  /**
   * Because of erasure, the cast to T is never checked at runtime, so the original throwable is
   * thrown as-is. The return type only lets callers write "throw", and that outer throw never
   * runs.
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  @Override
  public void handleJson(JSONObject json) throws JSONException {
    // getString throws JSONException when "type" or "action" is absent, so such a message
    // dispatches nothing.
    final String type = json.getString("type");
    final String action = json.getString("action");
    Intent intent = MsgIntentUtils.createMsgIntent(type);

    // Every key is copied, including "type" and "action", but only Boolean, Double, String, Long
    // and Integer values become extras. Nested objects, arrays and null values are silently
    // skipped.
    for (Iterator it = json.keys(); it.hasNext();) {
      final String key = (String) it.next();
      final Object value = json.get(key);
      if (value instanceof Boolean) {
        intent.putExtra(key, (Boolean) value);
      } else if (value instanceof Double) {
        intent.putExtra(key, (Double) value);
      } else if (value instanceof String) {
        intent.putExtra(key, (String) value);
      } else if (value instanceof Long) {
        intent.putExtra(key, (Long) value);
      } else if (value instanceof Integer) {
        intent.putExtra(key, (Integer) value);
      }
    }

    if ("start_app".equals(action)) {
      final HandlerInfo handlerInfo = handlerManager.getHandler(type);
      if (handlerInfo != null) {
        intent.setFlags(handlerInfo.getFlags());
        intent.setComponent(handlerInfo.getComponentName());
        boolean needsDefaultAuthMsg = false;
        String authMsg;
        // An explicit "auth_msg" always leads to the prompt below. Without one, the handler's type
        // becomes the message and is marked as defaulted.
        authMsg = json.optString("auth_msg", null);
        if (authMsg == null) {
          authMsg = handlerInfo.getType();
          needsDefaultAuthMsg = true;
        }
        handlerInfo.addPhoneNumbers(intent);
        
        // The switch below maps 0 to an activity start and 1 to a service start, and the primary
        // flag chooses the service.
        int way;
        if (handlerInfo.hasPrimaryFlag()) {
          way = 1;
        } else {
          way = 0;
        }

        // a trusted remote (known contact, auto-authorise on) skips the prompt
        if ((ContactDetails.isAuthContacts(service) && needsDefaultAuthMsg)
            || authMsg == null) {
          Logger.verbose("JSONHandler", "start activity " + intent);
        } else {
          Logger.info("JSONHandler", "need to authorise");
          authMsg = ContactUtils.substituteContacts(service,
              authMsg);
          final Intent src = intent;
          // The prepared intent travels inside the dialog's intent. The dialog is an activity, so
          // dispatch is forced to an activity start even for service handlers.
          intent = new Intent(service, JSONAuthDialog.class);
          intent.putExtra("intent", src);
          intent.putExtra("is service", handlerInfo.hasPrimaryFlag());
          intent.putExtra("auth msg", authMsg);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          // the auth dialog is started as an activity
          way = 0;
        }
        final PendingIntent pendingIntent;
        // When reuse is allowed and the notifier holds a pending intent, the target intent and the
        // dispatch kind are sent through it as extras instead of being started directly.
        if (handlerInfo.allowsReuse()) {
          pendingIntent = intentNotifier.getPendingIntent();
        } else {
          pendingIntent = null;
        }
        if (pendingIntent == null) {
          switch (way) {
          case 0:
            service.startActivity(intent);
            break;
          case 1:
            service.startService(intent);
            break;
          case 2:
            service.sendBroadcast(intent);
            break;
          }
        } else {
          try {
            pendingIntent
                .send(
                    service,
                    0,
                    new Intent()
                    .putExtra(
                        "com.alrodor.ORIG_INTENT",
                        intent)
                        .putExtra(
                            "com.alrodor.TARGET_TYPE",
                            way));
          } catch (PendingIntent.CanceledException e) {
            // If the pending intent was cancelled, dispatch falls back to a direct start: a
            // service start for 1, otherwise an activity start.
            if (way == 1) {
              service.startService(intent);
            } else {
              service.startActivity(intent);
            }
          }
        }
      } else {
        Logger.warning("JSONHandler", "Not starting app for message " + type
                + " as not supported");
      }
    } else if ("send_to_app".equals(action)) {
      Logger.verbose("JSONHandler", "broadcast " + intent);
      // The broadcast needs no registered handler. Actions other than these two are ignored.
      service.sendBroadcast(intent);
    }
  }

}
