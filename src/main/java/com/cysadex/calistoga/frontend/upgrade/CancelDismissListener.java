package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener that acts as a cancel button on a 'connection closed' dialog
 */
final class CancelDismissListener implements DialogInterface.OnClickListener {
    private UpgradeListListener listener;

    CancelDismissListener(UpgradeListListener listener) {
        this.listener = listener;
    }

    /**
     * Closes the dialog only; the activity stays open.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
