/*
 * Asks the user to approve a request described by the auth msg extra. The button labels come from
 * the intent when present. The listeners for the two buttons receive this activity, and
 * startRequestedIntent launches the nested intent that the request carries. Any dismissal of the
 * dialog finishes the activity.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.AutoCloseActivity;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Dialogue box asking you to authorize some JSON request from an app
 */
public class JSONAuthDialog extends AutoCloseActivity implements DialogInterface.OnDismissListener {

    /**
     * Starts the intent carried in the "intent" extra, as a service or as an
     * activity.
     */
    static void startRequestedIntent(JSONAuthDialog dialog) {
        // The is service flag, false when absent, decides whether the nested intent extra is
        // started as a service or as an activity. These extra keys contain spaces and must match
        // the sender's keys exactly.
        Intent intent = dialog.getIntent();
        if (intent.getBooleanExtra("is service", false)) {
            dialog.startService((Intent) intent.getParcelableExtra("intent"));
        } else {
            dialog.startActivity((Intent) intent.getParcelableExtra("intent"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.debug("JSONAuthDialog", "Creating auth dialog");
        super.onCreate(savedInstanceState);


        AlertPlayer.playAlert(this);
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Logger.debug("JSONAuthDialog", "Showing auth dialog");
        Dialog dialog;
        String acceptMessage;
        String rejectMessage;

        Intent intent = getIntent();

        // Extras take precedence over the default labels. An extra that is present but null gives
        // a null label, because only its presence is checked.
        if (intent.hasExtra("accept message")) {
            acceptMessage = intent.getStringExtra("accept message");
        } else {
            acceptMessage = getString(R.string.auth_dialog_accept);
        }

        if (intent.hasExtra("reject message")) {
            rejectMessage = intent.getStringExtra("reject message");
        } else {
            rejectMessage = getString(R.string.auth_dialog_reject);
        }

        switch (id) {
        case 1:
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(intent.getStringExtra("auth msg"))
                .setPositiveButton(acceptMessage, new AcceptJsonAuthListener(this))
                .setNegativeButton(rejectMessage, new RejectJsonAuthListener(this))
                .create();
            dialog = alertDialog;
            // The dismiss listener is set on the built dialog, so choosing either button or
            // backing out ends the activity.
            alertDialog.setOnDismissListener(this);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }

        return dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
