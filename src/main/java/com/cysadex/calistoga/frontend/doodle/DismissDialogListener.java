/*
 * Dialog button handler that cancels its dialog when any of its buttons is clicked, the same work
 * CancelDialogListener does.
 */
package com.cysadex.calistoga.frontend.doodle;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    private DoodleActivity activity;

    DismissDialogListener(DoodleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
