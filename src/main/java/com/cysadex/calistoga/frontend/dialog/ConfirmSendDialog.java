package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.cysadex.calistoga.frontend.FrontendContext;
import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Asks the user to confirm before a launcher goes on to connect. Send connects the launcher;
 * Cancel cancels its launch.
 */
public final class ConfirmSendDialog extends AlertDialog {
    final Sender sender = new Sender();

    public ConfirmSendDialog(FrontendContext context, AbstractLauncher launcher, String text) {
        super(context);
        Logger.verbose("ConfirmSendDialog", "Created ConfirmSendDialog");
        update(launcher, text);
        setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.confirm_send), new ConfirmClickListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), new CancelClickListener(this));
        setCancelable(false);
    }

    /**
     * Sets the launcher to confirm and the message to show.
     */
    public void update(AbstractLauncher launcher, String text) {
        sender.launcher = launcher;
        setMessage(text);
    }

    /**
     * Carries out the user's answer on the launcher.
     */
    static final class Sender {
        AbstractLauncher launcher;

        void send() {
            launcher.connect();
        }

        void cancel() {
            launcher.cancelLaunch();
        }
    }
}
