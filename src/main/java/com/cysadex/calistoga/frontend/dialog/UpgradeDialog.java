/*
 * Tells the user about a new version of the app and offers a download when the launching intent
 * carries a url. The message depends on the force flag unless the url is missing. In that case a
 * no-url message replaces it and only an OK button is shown.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.handler.AlertPlayer;
import com.alrodor.client.R;

/**
 * Dialogue box asking you to download a new version (or not) of the whole
 * Alrodor App.
 */
public class UpgradeDialog extends NonModalAutoCloseActivity {

    private String message;
    /**
     * Package-visible, as is url, so other classes in this package can read them.
     */
    boolean force;
    String url;
    private final int dialogId = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");

        // A missing force extra counts as forced.
        force = intent.getBooleanExtra("force", true);

        if (force) {
            message = getString(R.string.upgrade_dialog_forced_msg);
        } else {
            message = getString(R.string.upgrade_dialog_unforced_msg);
        }

        // Checked after the force choice, so a missing url replaces either message.
        if (url == null) {
            message = getString(R.string.upgrade_dialog_no_url);
        }

        showDialog(dialogId);
        AlertPlayer.playAlert(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        switch (id) {
        case dialogId:
            builder.setMessage(message);
            if (url != null) {
                builder.setPositiveButton(getString(R.string.upgrade_dialog_download),
                    new DownloadClickListener(this));
                builder.setNegativeButton(getString(R.string.upgrade_dialog_later),
                    new LaterClickListener(this));
            } else {
                // Without a url the only button is a negative one labelled as OK.
                builder.setNegativeButton(getString(R.string.upgrade_dialog_ok),
                        new OkUpgradeClickListener(this));
            }
            dialog = builder.create();
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }
}
