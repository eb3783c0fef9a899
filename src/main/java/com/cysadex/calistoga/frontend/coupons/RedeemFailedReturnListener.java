/*
 * Handles the return button of the failed-redeem dialog by dismissing only the dialog, so the user
 * stays on the coupon and can press redeem again.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.DialogInterface;

import com.cysadex.calistoga.util.Logger;

final class RedeemFailedReturnListener implements
        DialogInterface.OnClickListener {
    private CouponViewBrowserActivity activity;

    RedeemFailedReturnListener(CouponViewBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.debug("CouponViewBrowserActivity",
                "User clicked 'return' on 'coupon redeem failed' dialog");
        // Unlike the close listener, this one leaves the activity running.
        dialog.dismiss();
    }
}
