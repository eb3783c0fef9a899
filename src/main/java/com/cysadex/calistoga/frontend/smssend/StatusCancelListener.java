/*
 * Finishes SMSSendStatusActivity whenever its dialog is cancelled, which is also how each of that
 * dialog's buttons ends the activity.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.DialogInterface;

final class StatusCancelListener implements DialogInterface.OnCancelListener
{
    private SMSSendStatusActivity activity;

    StatusCancelListener(SMSSendStatusActivity activity)
    {
        this.activity = activity;
    }

 	@Override
 	public final void onCancel(DialogInterface dialog)
 	{
 		activity.finish();
 	}
}
