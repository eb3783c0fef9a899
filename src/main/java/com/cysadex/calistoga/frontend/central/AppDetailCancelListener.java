package com.cysadex.calistoga.frontend.central;

import android.content.DialogInterface;

/**
 * OnCancelListener which finishes the app detail activity.
 */
final class AppDetailCancelListener implements DialogInterface.OnCancelListener {
    /** Activity which we finish when the dialog is cancelled. */
    private AppDetailActivity activity;

    AppDetailCancelListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, by the back key or a touch outside, closes the whole app detail
        // screen.
        activity.finish();
    }
}
