/*
 * Closes an error dialog when its button is clicked and leaves the list screen open, so another
 * item can be chosen.
 */
package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener that dismisses an error dialog
 */
final class ErrorDismissListener implements DialogInterface.OnClickListener {
    private UpgradeListListener listener;

    ErrorDismissListener(UpgradeListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
