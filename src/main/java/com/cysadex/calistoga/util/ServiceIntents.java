package com.cysadex.calistoga.util;

import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.service.NetService;

/**
 * Utilities for communicating with the app for the service.
 *
 */
public final class ServiceIntents {
    /**
     * Ask the service to send a cancel_auth message to the app.
     *
     * @param context for the current app
     * @param correlator identifies the authentication request
     */
    public static void sendCancelAuth(Context context, String correlator) {
        // Sent to NetService with the SEND_MSG action. The type, action and correlator extras
        // describe the message.
        Intent request = new Intent(context, NetService.class);
        request.setAction("com.alrodor.SEND_MSG");
        request.putExtra("type", "cancel_auth");
        request.putExtra("action", "send_to_app");
        request.putExtra("correlator", correlator);
        context.startService(request);
    }

    /**
     * Ask the service to send a request_auth message that starts the app.
     *
     * @param context for the current app
     * @param correlator identifies the authentication request
     * @param mimeType the mime type of the message, may be null
     * @param message the message to send
     */
    public static void sendAuthRequest(Context context, String correlator, String mimeType, String message) {
        Intent request = new Intent(context, NetService.class);
        request.setAction("com.alrodor.SEND_MSG");
        request.putExtra("type", "request_auth");
        request.putExtra("action", "start_app");
        request.putExtra("correlator", correlator);
        request.putExtra("message", message);
        // When mimeType is null, the mime_type extra is left out entirely rather than sent as
        // null.
        if (mimeType != null) {
            request.putExtra("mime_type", mimeType);
        }
        context.startService(request);
    }
}
