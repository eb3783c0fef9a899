package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Puts the upgrade off.
 */
final class LaterClickListener implements DialogInterface.OnClickListener {
    private UpgradeDialog owner;

    LaterClickListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
