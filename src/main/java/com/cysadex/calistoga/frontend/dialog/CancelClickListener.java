/*
 * Cancels the owning ConfirmSendDialog's sender when the user picks Cancel, then dismisses the
 * dialog.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Handles the Cancel option in the confirm dialog.
 */
final class CancelClickListener implements DialogInterface.OnClickListener {
    private ConfirmSendDialog owner;

    CancelClickListener(ConfirmSendDialog confirmSendDialog) {
        owner = confirmSendDialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // The sender is read at click time, so the owner must have set it before the dialog can be
        // clicked.
        owner.sender.cancel();
        dialog.dismiss();
    }
}
