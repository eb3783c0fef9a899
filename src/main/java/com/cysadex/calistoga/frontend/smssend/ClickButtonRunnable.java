/*
 * Simulates a tap on a dialog's OK button, so pressing enter in the manual entry dialog reaches
 * the same click listener as tapping.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.AlertDialog;

final class ClickButtonRunnable implements Runnable
{
    private EmailSendActivity activity;
    private AlertDialog dialog;

    ClickButtonRunnable(EmailSendActivity activity, AlertDialog dialog)
    {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run()
    {
        this.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}
