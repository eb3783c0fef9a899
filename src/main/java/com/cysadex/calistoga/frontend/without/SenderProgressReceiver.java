package com.cysadex.calistoga.frontend.without;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Copies send progress broadcasts into the progress bar. The bar hides once the status is finished
 * or failed; otherwise it shows progress out of max.
 */
final class SenderProgressReceiver extends BroadcastReceiver {

    private TextSender sender;

    SenderProgressReceiver(TextSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Handled first so the checks below see the updated status.
        sender.statusDialog.update(intent);

        if (sender.statusDialog.isComplete() || sender.statusDialog.hasException()) {
            sender.progressBlock.setVisibility(View.GONE);
        } else {
            sender.progressBlock.setVisibility(View.VISIBLE);
            sender.progressBlock.setMax(sender.statusDialog.getMax());
            sender.progressBlock.setProgress(sender.statusDialog.getProgress());
        }
    }

}
