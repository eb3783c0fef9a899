package com.cysadex.calistoga.frontend.dialog;

/**
 * Told when the user cancels the dialog that waits for the remote phone's authorisation (see
 * AuthDialog). Implemented by the launchers and by AuthSendFile.
 */
public interface DialogListener {
    void onDialogCancelled();
}
