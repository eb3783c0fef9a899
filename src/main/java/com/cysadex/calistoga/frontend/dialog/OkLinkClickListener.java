package com.cysadex.calistoga.frontend.dialog;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.cysadex.calistoga.util.Logger;

/**
 * Opens the market page of the received package.
 */
final class OkLinkClickListener implements DialogInterface.OnClickListener {
    private ButtonLinkReceivedDialog owner;

    OkLinkClickListener(ButtonLinkReceivedDialog owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + owner.packageName));
        market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            owner.startActivity(market);
        } catch (ActivityNotFoundException e) {
            Logger.warning("ButtonLinkReceivedDialog", "No market to install " + owner.packageName, e);
        }
        owner.finish();
    }
}
