/*
 * Handles the close button of the failed-redeem dialog by finishing CouponViewBrowserActivity, so
 * the user leaves the coupon without retrying.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.DialogInterface;

import com.cysadex.calistoga.util.Logger;

final class RedeemFailedCloseListener implements
        DialogInterface.OnClickListener {
    private CouponViewBrowserActivity activity;

    RedeemFailedCloseListener(CouponViewBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Logger.debug("CouponViewBrowserActivity",
                "User clicked 'close' on 'coupon redeem failed' dialog");
        // The activity is finished without a retry; the return button is the path that keeps it
        // open.
        activity.finish();
    }
}
