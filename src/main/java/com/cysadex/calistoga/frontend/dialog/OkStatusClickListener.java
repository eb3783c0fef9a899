package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Closes the status dialog.
 */
final class OkStatusClickListener implements DialogInterface.OnClickListener {
    private StatusDialog owner;

    OkStatusClickListener(StatusDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
