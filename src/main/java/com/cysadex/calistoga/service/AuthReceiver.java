/*
 * Handles the remote's reply to a file-send authorisation request. An accept extra set to true
 * starts the send. Anything else shows a rejection toast, dismisses dialog 0 (the one AuthSendFile
 * shows while the request is pending) and ends the transfer. The receiver then unregisters itself.
 */
package com.cysadex.calistoga.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/** receives authorisation reply to send request */
public class AuthReceiver extends BroadcastReceiver {
    public AuthReceiver(AuthSendFile parent) {
        authSendFile = parent;
    }

    @Override
    public void onReceive(Context ctx, Intent intent) {
        Logger.info("AuthSendFile", "auth intent received "+intent);
        // A missing accept extra counts as a rejection.
        if (intent.getBooleanExtra("accept", false)) {
            authSendFile.sendFile();
        } else {
            authSendFile.service.getToaster().showFormatted(R.string.error_remote_rejected, new Object[0]);
            authSendFile.service.getDialogs().dismiss(0);
            authSendFile.finishTransfer();
        }
        authSendFile.unregisterAuthReceiver();
    }

    private AuthSendFile authSendFile;
}
