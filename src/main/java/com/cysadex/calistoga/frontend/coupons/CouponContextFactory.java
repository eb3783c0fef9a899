/*
 * Creates a CouponContext, which builds a CouponStore for the context it wraps.
 */
package com.cysadex.calistoga.frontend.coupons;

import android.content.Context;

public final class CouponContextFactory {
    public static CouponContext createCouponContext(Context context) {
        return new CouponContext(context);
    }
}
