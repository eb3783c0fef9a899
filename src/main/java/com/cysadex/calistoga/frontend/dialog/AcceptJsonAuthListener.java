package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Starts the requested intent. The activity finishes when the dialog is dismissed.
 */
final class AcceptJsonAuthListener implements DialogInterface.OnClickListener {
    private JSONAuthDialog owner;

    AcceptJsonAuthListener(JSONAuthDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        JSONAuthDialog.startRequestedIntent(owner);
    }
}
