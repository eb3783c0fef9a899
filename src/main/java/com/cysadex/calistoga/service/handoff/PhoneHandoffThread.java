/*
 * Runs the phone side's blocking listen-and-accept off the main thread. Once a tablet connects, it
 * sends NetService the HANDOFF action. The PhoneBluetoothServer comes from the service context
 * rather than being built here. close lets another thread close its sockets, which ends a pending
 * accept with an IOException.
 */
package com.cysadex.calistoga.service.handoff;

import android.content.Intent;

import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.ServiceContext;
import com.cysadex.calistoga.util.Logger;

import java.io.IOException;

public final class PhoneHandoffThread extends Thread {
    private final ServiceContext service;
    private final PhoneBluetoothServer server;

    public PhoneHandoffThread(ServiceContext service) {
        this.service = service;
        server = this.service.getHandoffState();
    }

    public final void close() {
        server.closeSockets();
    }

    @Override
    public final void run() {
        // With Bluetooth off there is nothing to listen on, so the thread ends after a warning
        // without touching the sockets.
        if (!server.isBluetoothEnabled()) {
            Logger.warning("PhoneHandoffThread", "Bluetooth not enabled");
            return;
        }

        try {
            server.listenAndAccept();
            service.startService(new Intent(service, NetService.class).
                                 setAction("com.alrodor.HANDOFF"));
        } catch (IOException e) {
            // Report the error to the user.
            Logger.error("PhoneHandoffThread", "failed to send handoff data", e);
            // Any IOException from listening or accepting lands here, including one caused by
            // close, and the user sees it as a toast.
            service.getToaster().showMessage("Failed to do send handoff data " + e);
        }
    }
}
