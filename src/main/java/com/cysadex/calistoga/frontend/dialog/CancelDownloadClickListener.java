package com.cysadex.calistoga.frontend.dialog;

import android.content.DialogInterface;

/**
 * Cancels the download shown in the progress dialog.
 */
final class CancelDownloadClickListener implements DialogInterface.OnClickListener {
    private DownloadProgressActivity owner;

    CancelDownloadClickListener(DownloadProgressActivity owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        owner.startService(owner.progressHelper.createCancelIntent(owner));
        owner.finish();
    }
}
