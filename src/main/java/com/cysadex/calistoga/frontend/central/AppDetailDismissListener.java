package com.cysadex.calistoga.frontend.central;

import android.content.DialogInterface;

/**
 * Dismisses the current dialog, and finishes AppDetailActivity.
 */
final class AppDetailDismissListener implements DialogInterface.OnClickListener {
    /** Activity which we finish when the dialog button is clicked. */
    private AppDetailActivity activity;

    AppDetailDismissListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button on the dialog closes both the dialog and the app detail screen.
        dialog.dismiss();
        activity.finish();
    }
}
