/*
 * Alert dialog that shows a given message with a single OK button, whose click goes to
 * OkMessageClickListener.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Alert dialog showing a message with a single OK button.
 */
public final class SimpleMessageDialog extends AlertDialog {

    public SimpleMessageDialog(Context context, String message) {
        super(context);
        // The full message text goes to the verbose log.
        Logger.verbose("SimpleMessageDialog", "Created SimpleMessageDialog with message: " + message);

        setMessage(message);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.OK),
            new OkMessageClickListener(this));
    }
}
