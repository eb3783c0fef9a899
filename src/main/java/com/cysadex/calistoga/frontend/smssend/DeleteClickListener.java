/*
 * Handles the Delete button of the unsent-shares dialog. It records how many shares are pending,
 * sends SMSSendService its delete action, then cancels the dialog, whose cancel listener finishes
 * the activity.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.DialogInterface;
import android.content.Intent;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.smssend.SMSSendService;

final class DeleteClickListener implements DialogInterface.OnClickListener
{
    private SMSSendStatusActivity activity;
    private int waitingToUpload;
    private int waitingToSend;

    DeleteClickListener(SMSSendStatusActivity activity, int waitingToUpload, int waitingToSend)
    {
        this.activity = activity;
        this.waitingToUpload = waitingToUpload;
        this.waitingToSend = waitingToSend;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item)
    {
        // The count is the sum of both waiting totals as text, e.g. 2 waiting to upload and 3 to
        // send gives "5".
        Analytics.trackEvent("SMS Send manual delete", "count", Integer.toString(this.waitingToUpload + this.waitingToSend));
        this.activity.context.startService(new Intent(this.activity, SMSSendService.class)
                                                    .setAction("com.alrodor.smssend.DELETE"));
        dialog.cancel();
    }
}
