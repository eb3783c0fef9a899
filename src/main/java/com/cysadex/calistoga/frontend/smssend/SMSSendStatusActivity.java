/*
 * Shows one dialog that reports how many shares are still waiting to upload and to send, and
 * offers retry, dismiss and delete. Each button listener ends with dialog.cancel(), which makes
 * StatusCancelListener finish the activity, as backing out does.
 */
package com.cysadex.calistoga.frontend.smssend;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.analytics.AnalysedActivity;
import com.alrodor.client.R;

/**
 * Activity to present a dialog for the user to decide how to deal with not having been able to send some SMS Shares.
 */
public class SMSSendStatusActivity extends AnalysedActivity
{
	/**
	 * Used by the button listeners to start SMSSendService.
	 */
	Context context = this;

	@Override
    protected void onCreate(Bundle icicle)
    {
        super.onCreate(icicle);
        showDialog(1);
    }

	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog d;
        switch(id)
        {
            case 1:
            {
            	Intent in = getIntent();
            	// Missing count extras default to 0. Both counts fill the message and are passed
            	// to DeleteClickListener for its analytics count.
            	int waitingToUpload = in.getIntExtra("waiting_to_upload", 0);
            	int waitingToSend = in.getIntExtra("waiting_to_send", 0);
                d = new AlertDialog.Builder(this)
                        .setCancelable(true)
                        .setTitle(R.string.sms_send_status_title)
                        .setMessage(getString(R.string.sms_send_status_detail, waitingToUpload, waitingToSend))
                        .setOnCancelListener(new StatusCancelListener(this))
                        .setPositiveButton(R.string.sms_send_button_retry, new RetryClickListener(this))
                        .setNegativeButton(R.string.sms_send_button_cancel, new DismissClickListener(this))
                        .setNeutralButton(R.string.sms_send_button_delete, new DeleteClickListener(this, waitingToUpload, waitingToSend))
                        .create();

                break;
            }

            default:
                d = super.onCreateDialog(id);
        }
        return d;
    }
}
