package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Rejects the request. The activity finishes when the dialog is dismissed.
 */
final class RejectJsonAuthListener implements DialogInterface.OnClickListener {
    private JSONAuthDialog owner;

    RejectJsonAuthListener(JSONAuthDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
