package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Accepts the authorisation request.
 */
final class AcceptAuthClickListener implements DialogInterface.OnClickListener {
    private AuthorizationDialog owner;

    AcceptAuthClickListener(AuthorizationDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.sendResponse(true);
    }
}
