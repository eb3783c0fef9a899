/*
 * Context wrapper that delegates to its base context and builds one CouponStore from that base at
 * construction. getHelper returns that same instance on every call.
 */
package com.cysadex.calistoga.frontend;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.calistoga.service.net.CouponStore;

/**
 * ServiceContextWrapper is a context that holds a CouponStore created for its
 * base context.
 */

public final class ServiceContextWrapper extends ContextWrapper {
    private CouponStore helper;

    public ServiceContextWrapper(Context base) {
        super(base);
        helper = new CouponStore(base);
    }

    public final CouponStore getHelper() {
        return helper;
    }
}
