package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Handles the send option of the credentials dialog.
 */
final class SendLinkClickListener implements DialogInterface.OnClickListener {
    private CredentialsDialog owner;

    SendLinkClickListener(CredentialsDialog credentialsDialog) {
        owner = credentialsDialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.sendLink();
        dialog.dismiss();
    }
}
