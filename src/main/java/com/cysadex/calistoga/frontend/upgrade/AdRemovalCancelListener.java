package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener which deals with the cancel button on a 'waiting for android market'
 * progress dialog, to cancel the market observable listener and finish the 
 * activity.
 */
final class AdRemovalCancelListener implements DialogInterface.OnCancelListener {
    private AdRemovalActivity activity;

    AdRemovalCancelListener(AdRemovalActivity activity) {
        this.activity = activity;
    }

    /**
     * marketObservable is non-null here because this dialog is shown only after the observer is
     * added. Detaching stops a late response from touching the dismissed dialog.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.marketObservable.deleteObserver(activity);
        dialog.dismiss();
        activity.finish();
    }
}
