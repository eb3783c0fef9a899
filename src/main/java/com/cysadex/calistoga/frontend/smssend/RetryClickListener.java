/*
 * Handles the Retry button of the unsent-shares dialog. It records the retry, sends SMSSendService
 * its sync action, and cancels the dialog, whose cancel listener finishes the activity.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.content.DialogInterface;
import android.content.Intent;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.smssend.SMSSendService;

final class RetryClickListener implements DialogInterface.OnClickListener
{
    private SMSSendStatusActivity activity;

    RetryClickListener(SMSSendStatusActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item)
    {
        Analytics.trackEvent("SMS Send manual retry");
        this.activity.context.startService(new Intent(this.activity, SMSSendService.class)
                                                    .setAction("com.alrodor.smssend.SYNC"));
        dialog.cancel();
    }
}
