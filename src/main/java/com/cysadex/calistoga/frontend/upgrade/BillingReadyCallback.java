package com.cysadex.calistoga.frontend.upgrade;

/**
 * A class implementing this interface may be called back when the billing 
 * interface and Android Market are ready to make purchases.
 */
interface BillingReadyCallback {
    /**
     * Invoked by PurchaseFlowHelper once its billing support check has run.
     */
    public void onBillingReady();
}
