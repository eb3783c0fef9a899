package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Declines to play the received video.
 */
final class CancelVideoClickListener implements DialogInterface.OnClickListener {
    private ReceivedVideoDialog owner;

    CancelVideoClickListener(ReceivedVideoDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
