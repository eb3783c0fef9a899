package com.cysadex.calistoga.frontend.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;

/**
 * Opens the download address of the new version.
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {
    private UpgradeDialog owner;

    DownloadClickListener(UpgradeDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(owner.url));
        download.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            owner.startActivity(download);
        } catch (ActivityNotFoundException e) {
            Logger.warning("UpgradeDialog", "Nothing to open " + owner.url, e);
        }
        owner.finish();
    }
}
