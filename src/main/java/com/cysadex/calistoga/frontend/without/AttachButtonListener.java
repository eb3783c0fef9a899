package com.cysadex.calistoga.frontend.without;

import android.content.Intent;
import android.view.View;

/**
 * Attach starts a service from the status dialog's intent, not an activity.
 */
final class AttachButtonListener implements View.OnClickListener {

    private TextSender sender;

    AttachButtonListener(TextSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = sender.statusDialog.createCancelIntent(sender.context);
        sender.context.startService(intent);
    }

}
