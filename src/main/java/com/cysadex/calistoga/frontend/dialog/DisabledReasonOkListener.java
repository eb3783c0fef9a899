package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Closes the disabled reason dialog.
 */
final class DisabledReasonOkListener implements DialogInterface.OnClickListener {
    private DisabledReasonDialog owner;

    DisabledReasonOkListener(DisabledReasonDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
    }
}
