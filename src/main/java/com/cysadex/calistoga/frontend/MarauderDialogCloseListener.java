/*
 * Closes the dialog whose button was pressed, whichever button it is.
 */
package com.cysadex.calistoga.frontend;

import android.content.DialogInterface;

/**
 * Handler that dismisses the dialog when the user presses its button.
 */
final class MarauderDialogCloseListener implements DialogInterface.OnClickListener {
    private MarauderActivity activity;

    MarauderDialogCloseListener(MarauderActivity caller) {
        activity = caller;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // dismiss also runs any dismiss listener set on the dialog.
        dialog.dismiss();
    }
}
