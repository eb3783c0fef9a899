package com.cysadex.calistoga.frontend.dialog;

import android.content.Context;

import com.alrodor.client.R;

/**
 * Asks the user why an app is being reported. The caller adds the title and the buttons.
 */
public final class CalistogaDialog extends ReasonDialog {

    public CalistogaDialog(Context context) {
        super(context, R.string.app_detail_inappropriate, R.layout.report_dialog);
    }

    /**
     * @return the text the user entered
     */
    public String getText() {
        return getReasonText();
    }
}
