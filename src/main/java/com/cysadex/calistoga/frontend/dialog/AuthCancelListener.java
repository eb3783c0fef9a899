package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Handles the Cancel button and the back key of the auth dialog.
 */
final class AuthCancelListener implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    private AuthDialog owner;

    AuthCancelListener(AuthDialog authDialog) {
        owner = authDialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.onUserCancel();
    }

    public final void onCancel(DialogInterface dialog) {
        owner.onUserCancel();
    }
}
