package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Ignores the received button link.
 */
final class CancelLinkClickListener implements DialogInterface.OnClickListener {
    private ButtonLinkReceivedDialog owner;

    CancelLinkClickListener(ButtonLinkReceivedDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
