package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Plays the received video.
 */
final class AcceptVideoClickListener implements DialogInterface.OnClickListener {
    private ReceivedVideoDialog owner;

    AcceptVideoClickListener(ReceivedVideoDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.playVideo();
        owner.finish();
    }
}
