package com.cysadex.calistoga.service.sender;

import android.content.Intent;

import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.Logger;

import java.util.HashMap;

/**
 * Keeps a collection of senders keyed by intent action and dispatches
 * intents to them.
 */
public final class SenderDispatcher {
    private final HashMap senders = new HashMap();

    private final ServiceContext service;
    private boolean initialized;

    public SenderDispatcher(ServiceContext service) {
        this.service = service;
    }

    /**
     * The SEND_FILE sender is chosen from the remote capabilities. ChunkedFileSender is used only
     * when the remote side reports the chunked-file MIME type.
     */
    public final void dispatch(String name, Intent intent) {
        if (!initialized) {
            if (RemoteCapabilities.getInstance().isPluginMimeType("x-alrodor/com.alrodor.chunkedfile")) {
                senders.put("com.alrodor.SEND_FILE", new ChunkedFileSender(service));
            } else {
                senders.put("com.alrodor.SEND_FILE", new FileSender(service));
            }
            senders.put("com.alrodor.SEND_MSG", new JsonSender(service));
        }
        // An unknown action, or a null action, finds no sender and is only logged.
        String action = intent.getAction();
        AbstractSender sender = ((AbstractSender) senders.get(action));
        if (sender != null) {
            sender.send(name, intent);
        } else {
            Logger.warning("Senders", "No sender for intent action " + action);
        }
    }
};
