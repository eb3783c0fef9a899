package com.cysadex.calistoga.frontend.without;

import android.view.View;

/**
 * Send button sends everything queued.
 */
final class SendButtonListener implements View.OnClickListener {

    private TextSender sender;

    SendButtonListener(TextSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onClick(View view) {
        sender.drainQueue();
    }

}
