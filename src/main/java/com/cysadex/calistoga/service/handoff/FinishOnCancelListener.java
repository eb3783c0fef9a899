/*
 * Ends the handoff activity when the user cancels the enable-Bluetooth prompt, since with
 * Bluetooth off onCreate never fills the device list.
 */
package com.cysadex.calistoga.service.handoff;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener {
    private TabletHandoffActivity activity;

    FinishOnCancelListener(TabletHandoffActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
