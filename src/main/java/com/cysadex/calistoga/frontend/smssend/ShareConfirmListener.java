/*
 * Sends the confirmed SMS share. It logs the event, takes the edited message, strips the fake link
 * in category A, and passes everything to SMSSendService before finishing with RESULT_OK.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.service.smssend.SMSSendService;
import com.cysadex.calistoga.util.Logger;

final class ShareConfirmListener implements DialogInterface.OnClickListener
{
    private SMSSendActivity activity;

    ShareConfirmListener(SMSSendActivity context)
    {
        activity = context;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item)
    {
        Analytics.trackEvent("User sent a one-way share SMS",
                             "button id", activity.getIntent().getStringExtra("correlator").split(" ")[0],
                             "AB category", SMSSendActivity.abCategory);

        String data = activity.contentText.getEditableText().toString();
        Logger.verbose("SMSSendDialog", "Sending: " + data);
        Intent parent = activity.getIntent();
        Uri uri = parent.getData();

        // This is the same condition under which SMSSendActivity appended the suffix. The last
        // fakeSuffix.length() characters are cut, e.g. "Hi" plus a 10-character suffix (length 12)
        // becomes "Hi".
        if (uri != null && SMSSendActivity.abCategory.equals("A"))
        {
            // remove the fake suffix
            data = data.substring(0, data.length() - activity.fakeSuffix.length());
            Logger.verbose("SMSSendDialog", "Removed fake suffix: '" + data + "'");
        }

        // All of the launching intent's extras are copied first, then EXTRA_TEXT is overwritten
        // with the edited message and the remote number is added; data and type come from the
        // original intent.
        Intent in = new Intent(activity, SMSSendService.class)
                .setAction("com.alrodor.SEND_SMS")
                .putExtras(parent)
                .putExtra(Intent.EXTRA_TEXT, data)
                .putExtra("com.alrodor.remote_number", activity.remoteNumber)
                .setDataAndType(uri, parent.getType());

        // Logs every extra the service will receive.
        Bundle bundle = in.getExtras();
        for (String key : bundle.keySet())
        {
            Logger.verbose("SMSSendDialog", key + ": " + bundle.get(key));
        }
        activity.context.startService(in);
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }
}
