/*
 * Shows the progress of one incoming file download in a horizontal progress dialog driven by
 * intents. The first intent reaches the dialog through onPrepareDialog. Later ones arrive through
 * onNewIntent, because DownloadProgressReceiver starts this activity as single-top. Each intent is
 * parsed by ProgressDisplayHelper, and the activity finishes when the helper reports an exception
 * or completion; dismissing the dialog in any way also finishes it.
 */
package com.cysadex.calistoga.frontend.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.cysadex.calistoga.frontend.NonModalAutoCloseActivity;
import com.cysadex.calistoga.util.Logger;
import com.alrodor.client.R;

/**
 * Activity which contains only a progress dialog, used to show progress on
 * the current incoming file download.
 */
public class DownloadProgressActivity extends NonModalAutoCloseActivity implements
        DialogInterface.OnDismissListener {

    Context context = this;
    ProgressDisplayHelper progressHelper;
    private ProgressDialog progressDialog;

    /**
     * Sizes are shown in kilobytes: a maximum of 5,000,000 bytes becomes (4,999,999 / 1024) + 1 =
     * 4883.
     */
    private void updateProgress() {
        progressHelper.update(getIntent());
        if (progressHelper.hasException()) {
            Logger.info("DownloadProgressActivity", "exit as exception downloading file");
            finish();
        } else if (progressHelper.isComplete()) {
            Logger.info("DownloadProgressActivity", "exit as file is fully downloaded");
            finish();
        } else {
            if (progressHelper.isIndeterminate()) {
                progressDialog.setIndeterminate(true);
            } else {
                progressDialog.setMax(progressHelper.getMax());
            }
            progressDialog.setProgress(progressHelper.getProgress());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.info("DownloadProgressActivity", "onCreate");
        super.onCreate(savedInstanceState);
        // The helper must exist before showDialog, because showing the dialog runs
        // onPrepareDialog, which calls updateProgress.
        progressHelper = new ProgressDisplayHelper();

        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                // progressDialog is assigned only here, so updateProgress relies on dialog 1
                // having been created first.
                progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setIndeterminate(false);
                progressDialog.setMessage(getString(R.string.downloading_file));
                progressDialog.setOnDismissListener(this);
                progressDialog.setButton(getString(R.string.cancel), new CancelDownloadClickListener(this));
                dialog = progressDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    protected void onDestroy() {
        Logger.verbose("DownloadProgressActivity", "onDestroy");
        try {
            // Dismisses the managed dialog before the activity goes away; the exception is thrown
            // when dialog 1 was never shown.
            dismissDialog(1);
        } catch (IllegalArgumentException e) {
            // The dialog was never shown.
        }
        super.onDestroy();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.verbose("DownloadProgressActivity", "onNewIntent");
        // The new intent replaces the old one, so updateProgress, which reads getIntent, sees the
        // latest values.
        setIntent(intent);
        updateProgress();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                updateProgress();
                break;
        }

        super.onPrepareDialog(id, dialog);
    }
}
