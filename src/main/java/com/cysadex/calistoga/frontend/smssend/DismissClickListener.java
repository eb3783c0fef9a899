/*
 * Handles the negative button of the unsent-shares dialog by cancelling it. Pending shares are
 * left untouched, and the dialog's cancel listener ends the activity.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
    private SMSSendStatusActivity activity;

    DismissClickListener(SMSSendStatusActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item)
    {
        dialog.cancel();
    }
}
