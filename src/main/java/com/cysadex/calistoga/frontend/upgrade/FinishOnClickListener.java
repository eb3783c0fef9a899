/*
 * Closes the clicked dialog and then finishes the given AdRemovalActivity, so any dialog using
 * this listener ends the whole purchase screen.
 */
package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener that dismisses a dialog and finishes an activity
 */
final class FinishOnClickListener implements DialogInterface.OnClickListener {
    private AdRemovalActivity activity;

    FinishOnClickListener(AdRemovalActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
