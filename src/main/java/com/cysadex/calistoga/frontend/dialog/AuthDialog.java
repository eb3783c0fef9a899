package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cysadex.calistoga.launchers.AbstractLauncher;
import com.cysadex.calistoga.service.AuthSendFile;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Shown while the remote phone is asked to authorise a launch or a file transfer. Cancelling it
 * tells the waiting listener. In the automatic variant the remote already trusts us, so no
 * authorisation is awaited and cancelling only closes the dialog.
 */
public final class AuthDialog extends AlertDialog {
    private DialogListener listener;
    private boolean automatic;

    public AuthDialog(Context context) {
        super(context);
        Logger.verbose("AuthDialog", "Created AuthDialog");
        AuthCancelListener cancelListener = new AuthCancelListener(this);
        setMessage(context.getString(R.string.auth_dialog_waiting));
        setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel), cancelListener);
        setOnCancelListener(cancelListener);
    }

    public void setLauncher(AbstractLauncher launcher) {
        setLauncher(launcher, false);
    }

    public void setLauncher(AbstractLauncher launcher, boolean automatic) {
        setListener(launcher, automatic);
    }

    public void setAuthSendFile(AuthSendFile authSendFile) {
        setListener(authSendFile, false);
    }

    public void setAuthSendFileAutomatic(AuthSendFile authSendFile, boolean automatic) {
        setListener(authSendFile, automatic);
    }

    private void setListener(DialogListener listener, boolean automatic) {
        this.listener = listener;
        this.automatic = automatic;
        setMessage(getContext().getString(automatic ? R.string.auth_dialog_connecting
                                                    : R.string.auth_dialog_waiting));
    }

    /**
     * Called when the user cancels the dialog.
     */
    void onUserCancel() {
        Logger.verbose("AuthDialog", "cancelled, automatic " + automatic);
        if (!automatic && listener != null) {
            listener.onDialogCancelled();
        }
        dismiss();
    }
}
