package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener which deals with the cancel button on a 'waiting for android market'
 * progress dialog, to cancel the market observable listener and finish the 
 * activity.
 */
final class PurchaseCancelListener implements DialogInterface.OnCancelListener {
    private UpgradeListListener listener;

    PurchaseCancelListener(UpgradeListListener listener) {
        this.listener = listener;
    }

    /**
     * marketObservable is set before the progress dialog is shown, so it is non-null here.
     * Detaching first stops a late response from acting on the cancelled purchase.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        listener.marketObservable.deleteObserver(listener);
        dialog.dismiss();
        listener.activity.finish();
    }
}
