package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Finishes the status activity when its dialog is cancelled.
 */
final class CancelStatusClickListener implements DialogInterface.OnCancelListener {
    private StatusDialog owner;

    CancelStatusClickListener(StatusDialog owner) {
        this.owner = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        owner.finish();
    }
}
