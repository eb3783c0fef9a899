/*
 * Keeps the manual entry dialog's OK button enabled only while the email field reports a valid
 * value. EmailSendActivity registers it on the field, and each validity callback toggles the
 * positive button.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.AlertDialog;
import android.view.View;

import com.cysadex.calistoga.frontend.activate.ValidityListener;

final class ButtonEnablingListener implements ValidityListener
{
    private EmailSendActivity activity;

    private AlertDialog dialog;

    ButtonEnablingListener(EmailSendActivity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onValueChanged(View view, boolean isValid)
    {
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isValid);
    }
}
