/*
 * Confirm handler that asks the system to uninstall the pending button's remote package through
 * the button host, with request code 4, and then dismisses the dialog.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class UninstallClickListener implements DialogInterface.OnClickListener {
    private ButtonManagerActivity activity;

    UninstallClickListener(ButtonManagerActivity a) {
        activity = a;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.buttonHost.startHostActivityForResult(
                new Intent(Intent.ACTION_DELETE, Uri.parse("package:" +
                                activity.pendingButton.getRemotePackage())),
                4);
        dialog.dismiss();
    }
}
