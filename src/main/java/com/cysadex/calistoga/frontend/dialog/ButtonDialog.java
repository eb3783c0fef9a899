package com.cysadex.calistoga.frontend.dialog;

import android.content.Context;

import com.alrodor.client.R;

/**
 * Asks the user for details to send along with a log. The caller adds the buttons.
 */
public final class ButtonDialog extends ReasonDialog {

    public ButtonDialog(Context context) {
        super(context, R.string.send_log_details_title, R.layout.send_log_details);
    }

    /**
     * @return the text the user entered
     */
    public String getUserText() {
        return getReasonText();
    }
}
