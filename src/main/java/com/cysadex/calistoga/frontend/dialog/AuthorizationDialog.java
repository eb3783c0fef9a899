/*
 * Answers an authorization request by sending a send_auth message to NetService, either at once or
 * after the user picks a button. When ContactDetails.isAuthContacts holds, or the request carries
 * no message text, the request is accepted without showing anything. Otherwise the dialog is
 * shown, an alert plays, and a receiver for cancel_auth messages stays registered until the
 * activity is destroyed. Every answer goes through sendResponse, which also ends the activity.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.handler.AllowedMimeTypes;
import com.cysadex.calistoga.service.ContactDetails;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.util.Logger;
import com.cysadex.calistoga.util.MsgIntentUtils;
import com.alrodor.client.R;

/**
 * Dialogue box asking you to authorize a request. The dialog is cancelled if a
 * cancel_auth message arrives.
 */
public class AuthorizationDialog extends NonModalAutoCloseActivity {

    /**
     * A compile-time constant, which is what lets the switch in onCreateDialog use it as a case
     * label.
     */
    private final int dialogId = 33;
    private String message;
    private BroadcastReceiver receiver;
    private String mimeType;

    /**
     * Package-private so other classes in this package can answer through it. Only an accepted
     * answer with a known mime type adds that type to AllowedMimeTypes. A rejection or a null type
     * leaves the allowed types unchanged.
     */
    final void sendResponse(boolean accept) {
        Logger.debug("AuthorizationDialog", "sendResponse " + accept);

        if (accept && mimeType != null) {
            AllowedMimeTypes.allowMimeType(mimeType);
        }

        Intent intent = new Intent(this, NetService.class);
        intent.setAction("com.alrodor.SEND_MSG");
        intent.putExtra("type", "send_auth");
        intent.putExtra("action", "send_to_app");
        intent.putExtra("accept", accept);
        // The correlator from the launching intent is passed back unchanged, or null if the
        // request had none.
        intent.putExtra("correlator", getIntent().getStringExtra("correlator"));

        startService(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mimeType is still null on this path because it is read only in the else branch, so an
        // auto-accept here never allows a mime type.
        if (ContactDetails.isAuthContacts(this)) {
            sendResponse(true);
            // Leaving receiver null tells onDestroy there is nothing to unregister.
            receiver = null;
        } else {
            Intent intent = getIntent();
            message = intent.getStringExtra("message");
            mimeType = intent.getStringExtra("mime_type");

            if (message == null) {
                // Here mimeType has already been read, so accepting a request without a message
                // still allows the type that came with it.
                sendResponse(true);
                receiver = null;
            } else {

                showDialog(dialogId);
                AlertPlayer.playAlert(this);

                receiver = new CancelAuthReceiver(this);
                registerReceiver(receiver, MsgIntentUtils.createMsgIntentFilter("cancel_auth"));
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
        case dialogId:
            builder.setMessage(message);
            builder.setPositiveButton(getString(R.string.auth_dialog_accept),
                new AcceptAuthClickListener(this));
            builder.setNegativeButton(getString(R.string.auth_dialog_reject),
                new RejectAuthClickListener(this));
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        // The null check skips requests that were accepted without registering a receiver.
        // Clearing the field keeps the receiver from being unregistered twice.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

}
