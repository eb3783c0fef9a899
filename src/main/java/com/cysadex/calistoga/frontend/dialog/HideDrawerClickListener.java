package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Handles the Yes option of the action dialog: the drawer is hidden until the in-call screen is
 * next left.
 */
final class HideDrawerClickListener implements DialogInterface.OnClickListener {
    private ActionDialog owner;

    HideDrawerClickListener(ActionDialog actionDialog) {
        owner = actionDialog;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        owner.service.showLocation();
    }
}
