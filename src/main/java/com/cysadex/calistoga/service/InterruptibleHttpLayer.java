package com.cysadex.calistoga.service;

import com.cysadex.calistoga.service.base.BaseHttpLayer;
import com.cysadex.calistoga.service.base.LayerContext;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.net.Socket;

import org.apache.http.client.methods.HttpUriRequest;

/**
 * HTTP layer with the ability to cancel a request in progress.
 */
public class InterruptibleHttpLayer extends BaseHttpLayer {
    /* Current request in progress - or null. Used to cancel the request. */
    volatile HttpUriRequest request;

    /**
     * Constructor.
     *
     * @param context The layer context.
     */
    public InterruptibleHttpLayer(LayerContext context) {
        super(context);
    }

    /**
     * Aborts the HTTP request in progress and shuts down the socket input.
     */
    public final void cancel() {
        // The volatile field is read once into a local so a concurrent reset between the null
        // check and abort() cannot cause a NullPointerException.
        HttpUriRequest req = request;
        if (req != null) {
            Logger.verbose("InterruptibleHttpLayer", "aborting request");
            req.abort();
        }

        // Shutting down input makes a read blocked on the socket return. A failure here is only
        // logged, so cancel() never throws IOException.
        Socket sock = connection.get().getLastSocket();
        if (sock != null) {
            try {
                Logger.verbose("InterruptibleHttpLayer",
                        "shutdown socket @" + sock.hashCode());
                sock.shutdownInput();
            } catch (IOException e) {
                Logger.debug("InterruptibleHttpLayer", "ignoring exception", e);
            }
        }
    }
}
