package com.cysadex.calistoga.frontend.without;

import android.view.View;

/**
 * Forwards clicks to onSendClick, the same path the Enter key uses.
 */
final class SendClickListener implements View.OnClickListener {

    private TextSender sender;

    SendClickListener(TextSender sender) {
        this.sender = sender;
    }

    @Override
    public final void onClick(View view) {
        sender.onSendClick(view);
    }

}
