/*
 * Shows a confirmation for a received button link, built from the package and label extras of the
 * launching intent. Without a package name the activity logs a warning and finishes without
 * showing anything. Otherwise it shows the dialog and plays an alert, and the OK and Cancel
 * buttons are handled by OkLinkClickListener and CancelLinkClickListener.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Dialogue box shown when a button link for an app package is received.
 */
public class ButtonLinkReceivedDialog extends NonModalAutoCloseActivity {

    Context context = this;
    String packageName;
    String label;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        packageName = getIntent().getStringExtra("package");
        label = getIntent().getStringExtra("label");
        if (packageName == null) {
            Logger.warning("ButtonLinkReceivedDialog", "Missing package name");
            finish();
        } else {
            // 35 must match the case in onCreateDialog; any other id falls through to the
            // superclass.
            showDialog(35);
            AlertPlayer.playAlert(this);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 35:
                // The label extra is inserted as a format argument of app_rcv_link_title.
                builder.setMessage(getString(R.string.app_rcv_link_title, label));
                builder.setPositiveButton(getString(android.R.string.ok),
                        new OkLinkClickListener(this));
                builder.setNegativeButton(getString(R.string.cancel),
                        new CancelLinkClickListener(this));
                dialog = builder.create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }
}
