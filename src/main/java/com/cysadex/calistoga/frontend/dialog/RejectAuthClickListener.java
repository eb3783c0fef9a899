package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Rejects the authorisation request.
 */
final class RejectAuthClickListener implements DialogInterface.OnClickListener {
    private AuthorizationDialog owner;

    RejectAuthClickListener(AuthorizationDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.sendResponse(false);
    }
}
