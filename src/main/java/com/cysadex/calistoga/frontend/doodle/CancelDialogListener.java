/*
 * Dialog button handler that cancels the dialog whose button was clicked, whichever button it was,
 * so the dialog closes with no further action.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    private DoodleActivity activity;

    CancelDialogListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
