/*
 * Handles the ACTIVE broadcast that CouponViewBrowserActivity registers for. It marks the coupon
 * redeemable and enables the redeem button once the layout exists.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.util.Logger;

final class ActiveReceiver extends BroadcastReceiver {
    private CouponViewBrowserActivity activity;

    ActiveReceiver(CouponViewBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.verbose("CouponViewBrowserActivity",
                "onReceive " + intent);
        activity.redeemable = true;
        // The receiver is registered before setContentView, so the button may still be null;
        // onCreate applies redeemable to it later.
        if (activity.redeemButton != null) {
            activity.redeemButton.setEnabled(activity.redeemable);
        }
    }
}
