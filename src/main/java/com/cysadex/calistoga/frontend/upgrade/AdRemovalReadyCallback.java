package com.cysadex.calistoga.frontend.upgrade;

/**
 * Callback implementation that attempts to begin an ad removal purchase once
 * Android Market is ready.
 */
final class AdRemovalReadyCallback implements BillingReadyCallback {
    private AdRemovalActivity activity;

    AdRemovalReadyCallback(AdRemovalActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs only on the PENDING connection path; on READY, onCreate starts the purchase.
     */
    @Override
    public final void onBillingReady() {
        activity.startPurchase();
    }
}
