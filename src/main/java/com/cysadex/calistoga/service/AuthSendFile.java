package com.cysadex.calistoga.service;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.cysadex.calistoga.frontend.dialog.DialogListener;
import com.cysadex.calistoga.launchers.FileSender;
import com.cysadex.calistoga.settings.RemoteCapabilities;
import com.cysadex.calistoga.util.FileUtils;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;
import com.cysadex.calistoga.util.ServiceIntents;

/**
 * Asks the remote device for authorisation before sending a file, and kicks
 * off the transfer when the remote accepts.
 */
public final class AuthSendFile implements DialogListener {
    /**
     * Create a new tracker for the specified service.
     */
    public AuthSendFile(ServiceContext app) {
        this.service = app;
        // The sender gets this tracker so it can report back.
        fileSender = new AuthSendLauncher(this, app);
    }

    /**
     * Stop listening for the authorisation reply.
     */
    final void unregisterAuthReceiver() {
        if (authReceiver != null) {
            service.unregisterReceiver(authReceiver);
            authReceiver = null;
        }
    }

    /**
     * Called from listener after authorisation message has been received.
     */
    final void sendFile() {
        // start must have run first, because sendIntent is set only there.
        fileSender.send(sendIntent.getData(), sendIntent.getType(), deleteFile,
                        sendIntent.getExtras());
    }

    /** Shows the error of a send that failed to start. */
    final void showError(int resId) {
        service.getToaster().showFormatted(resId);
    }

    /** called when the transfer is rejected or cancelled */
    final void finishTransfer() {
        // A value that is not a PendingIntent is logged and skipped. A cancelled PendingIntent is
        // ignored.
        try {
            PendingIntent onError =
              (PendingIntent) sendIntent.getParcelableExtra("com.alrodor.onerror");
            if (onError != null) {
                onError.send();
            }
        } catch (ClassCastException e) {
            Logger.warning("AuthSendFile", "EXTRA_ONERROR_INTENT should be a PendingIntent", e);
        } catch (PendingIntent.CanceledException e) {
            ;
        }

        // Only files flagged with delete_file are removed, using the same URI that would have been
        // sent.
        if (deleteFile) {
            Uri uri = sendIntent.getData();
            Logger.verbose("AuthSendFile", "Delete rejected transient file: " + uri);
            FileUtils.deleteFile(uri);
        }
    }

    @Override
    public final void onDialogCancelled() {
        // Order: tell the remote, fire onerror and delete any transient file, then stop listening.
        ServiceIntents.sendCancelAuth(service,
                sendIntent.getStringExtra("correlator"));
        finishTransfer();
        unregisterAuthReceiver();
    }

    /**
     * Trigger a send.  If the remote does not already trust us, this starts
     * listening for communications from the remote device, then asks the
     * remote device whether the transfer should start.
     */
    public final void start(Intent intent) {
        // Record the send intent for later use.
        sendIntent = intent;
        // Read once per start and kept for finishTransfer.
        deleteFile = sendIntent.getBooleanExtra("delete_file", false);

        // On the trusted path, dialog 1 is shown and no receiver is registered.
        if (RemoteCapabilities.getInstance().isTrusted()) {
            // The remote already trusts us, so just start the send.
            Logger.verbose("AuthSendFile", "remote trusts us");
            service.getDialogs().showDialog(1);
            sendFile();
        } else {
            // Send the authorisation request to the other device.  We will do
            // the send when the authorisation reply comes in.
            Logger.verbose("AuthSendFile", "send authorisation request");
            service.getDialogs().showDialog(0);
            // The receiver is registered before the request is sent, so an immediate reply is not
            // missed.
            authReceiver = new AuthReceiver(this);
            service.registerReceiver(authReceiver, AUTH_FILTER);
            ServiceIntents.sendAuthRequest(service,
                  sendIntent.getStringExtra("correlator"),
                  sendIntent.resolveType(service), null);
        }
    }

    /**
     * Stop waiting for the authorisation reply.
     */
    public final void cancel() {
        unregisterAuthReceiver();
    }

    final ServiceContext service;

    private Intent sendIntent;
    private AuthReceiver authReceiver;
    private boolean deleteFile;
    private FileSender fileSender;

    private static final IntentFilter AUTH_FILTER =
        MsgIntentUtils.createMsgIntentFilter("send_auth");
}
