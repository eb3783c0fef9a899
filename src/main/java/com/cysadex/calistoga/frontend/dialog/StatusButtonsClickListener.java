package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Opens the connection change activity.
 */
final class StatusButtonsClickListener implements DialogInterface.OnClickListener {
    private StatusDialog owner;

    StatusButtonsClickListener(StatusDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.startActivity(owner.connChangeIntent);
        owner.finish();
    }
}
