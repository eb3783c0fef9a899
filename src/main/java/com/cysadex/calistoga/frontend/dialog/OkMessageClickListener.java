package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Closes the message dialog.
 */
final class OkMessageClickListener implements DialogInterface.OnClickListener {
    private SimpleMessageDialog owner;

    OkMessageClickListener(SimpleMessageDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.dismiss();
    }
}
