/*
 * Tells the owning ConfirmSendDialog's sender to send when the user picks Send, then dismisses the
 * dialog.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Handles the Send option in the confirm dialog. 
 */
final class ConfirmClickListener implements DialogInterface.OnClickListener {
    private ConfirmSendDialog owner;

    ConfirmClickListener(ConfirmSendDialog confirmSendDialog) {
        owner = confirmSendDialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The sender is read at click time, so the owner must have set it before the dialog can be
        // clicked.
        owner.sender.send();
        dialog.dismiss();
    }
}
