package com.cysadex.calistoga.frontend.coupons;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.calistoga.service.net.CouponStore;

/** A Context wrapper that holds a CouponStore for the wrapped context. */
public final class CouponContext extends ContextWrapper {

    /**
     * A new CouponStore is built from the base context for each wrapper.
     */
    private CouponStore service;

    public CouponContext(Context base) {
        super(base);
        service = new CouponStore(base);
    }

}
