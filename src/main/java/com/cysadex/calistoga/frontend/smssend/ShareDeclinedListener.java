/*
 * Runs when the SMS confirm dialog is cancelled, by the back key or through ShareCancelListener.
 * It records the decline with the button id and A/B category, reports RESULT_CANCELED and finishes
 * the activity.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.Activity;
import android.content.DialogInterface;

import com.cysadex.calistoga.analytics.Analytics;

final class ShareDeclinedListener implements DialogInterface.OnCancelListener
{
    private SMSSendActivity activity;

    ShareDeclinedListener(SMSSendActivity context)
    {
        activity = context;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        Analytics.trackEvent("User declined to share with SMS",
                             "button id", activity.getIntent().getStringExtra("correlator").split(" ")[0],
                             "AB category", SMSSendActivity.abCategory);
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
