/*
 * Dismisses the clicked dialog without finishing the activity or retrying, so the user stays on
 * the current screen.
 */
package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener that dismisses a dialog
 */
final class DismissListener implements DialogInterface.OnClickListener {
    private UpgradeListListener listener;

    DismissListener(UpgradeListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
