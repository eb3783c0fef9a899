package com.cysadex.calistoga.frontend.upgrade;

import android.app.Activity;

/**
 * A billing interface helper that also takes in a callback, which will be fired 
 * once the interface is ready (i.e. after the progress dialog has been dismissed 
 * and the billing interface checked for support).  This is used in the 
 * AdRemovalActivity.
 */
public final class PurchaseFlowHelper extends BillingInterfaceHelper {
    /**
     * Fired after every asynchronous billing support check.
     */
    private BillingReadyCallback readyCallback;
    
    PurchaseFlowHelper(Activity activity, BillingReadyCallback readyCallback) {
        super(activity);
        this.readyCallback = readyCallback;
    }
    
    /**
     * On READY, openBillingInterface calls checkBillingSupport directly, so this override and the
     * callback do not run then. The caller must start the purchase itself in that case.
     */
    @Override
    protected final void dismissProgressAndCheck() {
        super.dismissProgressAndCheck();
        // Runs after the support check whatever its outcome.
        readyCallback.onBillingReady();
    }
}
