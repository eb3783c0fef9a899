/*
 * Handles the Cancel button of the SMS confirm dialog. Cancelling the dialog fires
 * ShareDeclinedListener, which records the decline and finishes; RESULT_CANCELED is also set here.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.Activity;
import android.content.DialogInterface;

final class ShareCancelListener implements DialogInterface.OnClickListener
{
    private SMSSendActivity activity;

    ShareCancelListener(SMSSendActivity context)
    {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item)
    {
        dialog.cancel();
        activity.setResult(Activity.RESULT_CANCELED);
    }
}
