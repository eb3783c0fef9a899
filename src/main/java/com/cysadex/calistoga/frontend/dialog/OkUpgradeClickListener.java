package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Closes the upgrade message.
 */
final class OkUpgradeClickListener implements DialogInterface.OnClickListener {
    private UpgradeDialog owner;

    OkUpgradeClickListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.finish();
    }
}
