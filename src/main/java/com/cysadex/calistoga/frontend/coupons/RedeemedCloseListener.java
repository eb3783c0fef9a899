/*
 * Handles the close button of the redeemed dialog: it dismisses the dialog and then finishes
 * CouponViewBrowserActivity, ending the coupon screen after redemption.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.DialogInterface;

import com.cysadex.calistoga.util.Logger;

final class RedeemedCloseListener implements DialogInterface.OnClickListener {
    private CouponViewBrowserActivity activity;

    RedeemedCloseListener(CouponViewBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.debug("CouponViewBrowserActivity",
                "User clicked 'close' on 'coupon redeemed' dialog");
        // The dialog is dismissed first, while the activity that shows it still exists, and the
        // activity is finished after that.
        dialog.dismiss();
        activity.finish();
    }
}
