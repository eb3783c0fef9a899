/*
 * Describes the current connection status with a title and message chosen from the problem type
 * extra, through getTitleResId and getMessageResId. For types 2 and 4 the message also depends on
 * whether a phone call is in progress. A neutral button is added when the launching intent carries
 * a connection change intent. onPrepareDialog chooses the strings again each time the dialog is
 * shown, so the call state is read afresh.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.cysadex.calistoga.analytics.Analytics;
import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Dialog describing the current connection status, with an optional button
 * that opens the connection change activity.
 */
public class StatusDialog extends NonModalAutoCloseActivity { 

    /**
     * Package-visible, so other classes in this package can reach it; null when the extra is
     * absent.
     */
    Intent connChangeIntent;
    /**
     * Defaults to 5 when the extra is missing, which gives the no-connection title and message.
     */
    private int problemType;

    private int getMessageResId() {
        int messageResId;
        // Types 5 to 8 share one title but have different messages. Any value not listed, such as
        // 1 or 11, gives the service-started text.
        switch (problemType) {
            case 2:
                messageResId = chooseMessageResId(R.string.status_message_two_way_active,
                    R.string.status_message_two_way_active_no_call);
                break;
            case 3:
                messageResId = R.string.status_message_waiting_for_remote;
                break;
            case 4:
                messageResId = chooseMessageResId(R.string.status_message_non_alrodor_user,
                    R.string.status_message_non_alrodor_user_no_call);
                break;
            case 5:
                messageResId = R.string.status_message_no_connection;
                break;
            case 6:
                messageResId = R.string.status_message_no_connection_3g_needed;
                break;
            case 7:
                messageResId = R.string.status_message_no_connection_4g_needed;
                break;
            case 8:
                messageResId = R.string.status_message_no_connection_wifi_needed;
                break;
            case 9:
            	messageResId = R.string.status_message_other_user_connection;
            	break;
            case 10:
            	messageResId = R.string.status_message_hint_of_network_problem;
            	break;
            default:
                messageResId = R.string.status_message_service_started;
                break;
            }
        return messageResId;
    }

    private int chooseMessageResId(int inCallResId, int noCallResId) {
    	// Only CALL_STATE_IDLE counts as no call; ringing and off-hook both pick the in-call text.
    	// For type 4 while idle this returns status_message_non_alrodor_user_no_call.
    	return ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_IDLE ? 
    	      noCallResId : inCallResId;
    }


    private int getTitleResId() {
        int titleResId;
        switch (problemType) {
            case 2:
            	titleResId = R.string.status_title_two_way_active;
                break;
            case 3:
            	titleResId = R.string.status_title_waiting_for_remote;
                break;
            case 4:
            	titleResId = R.string.status_title_non_alrodor_user;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            	titleResId = R.string.status_title_no_connection;
            	break;
            case 9:
            	titleResId = R.string.status_title_other_user_connection;
            	break;
            case 10:
            	titleResId = R.string.status_title_hint_of_network_problem;
            	break;
            default:
            	titleResId = R.string.status_title_service_started;
                break;
            }
        return titleResId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("StatusDialog", "onCreate");
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        problemType = intent.getIntExtra("com.alrodor.PROBLEM", 5);
        connChangeIntent = (Intent)
                intent.getParcelableExtra("com.alrodor.CONN_CHANGE_ACTIVITY");

        // Logged once per onCreate, not again when the dialog is shown again.
        Analytics.logEvent("StatusDialog viewed", "problem type", String.valueOf(problemType));
        
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0: {
                // Backing out goes to CancelStatusClickListener and OK goes to
                // OkStatusClickListener.
                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle(getString(getTitleResId()))
                    .setMessage(getString(getMessageResId()))
                    .setOnCancelListener(new CancelStatusClickListener(this))
                    .setPositiveButton(android.R.string.ok, new OkStatusClickListener(this));
                // Whether the neutral button exists is decided when the dialog is first built;
                // onPrepareDialog updates only the text.
                if (connChangeIntent != null) {
                    builder.setNeutralButton(R.string.status_btn_buttons,
                        new StatusButtonsClickListener(this));
                }
                dialog = builder.create();
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // The casts hold because case 0 in onCreateDialog always builds an AlertDialog.
        switch (id) {
            case 0:
                ((AlertDialog) dialog).setMessage(getString(getMessageResId()));
                ((AlertDialog) dialog).setTitle(getTitleResId());
                break;
        }
    }

}
