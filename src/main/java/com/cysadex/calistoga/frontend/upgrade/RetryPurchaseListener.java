package com.cysadex.calistoga.frontend.upgrade;

import android.content.DialogInterface;

/**
 * Listener that dismisses a dialog and then reopens the billing interface
 */
final class RetryPurchaseListener implements DialogInterface.OnClickListener {
    private UpgradeListListener listener;

    RetryPurchaseListener(UpgradeListListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // A fresh helper reconnects the same billing instance. The item must be tapped again to
        // resend the purchase.
        new BillingInterfaceHelper(listener.activity).openBillingInterface(listener.billing);
    }
}
